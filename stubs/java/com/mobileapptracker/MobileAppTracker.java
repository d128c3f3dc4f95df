/*
 * Stand-in for the MobileAppTracker SDK (install and purchase tracking, not served here): only
 * what the project calls. What is measured is kept in memory; nothing is sent.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker
{
    private static MobileAppTracker s_instance = null;

    public final String advertiserId;
    public String userId = null;
    public Activity referralSource = null;
    public int sessions = 0;
    public final List<MATEvent> events = new ArrayList<MATEvent>();

    private MobileAppTracker(String advertiserId)
    {
        this.advertiserId = advertiserId;
    }

    public static MobileAppTracker init(Context context, String advertiserId, String conversionKey)
    {
        s_instance = new MobileAppTracker(advertiserId);
        return s_instance;
    }

    public static MobileAppTracker getInstance()
    {
        return s_instance;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setReferralSources(Activity activity)
    {
        referralSource = activity;
    }

    public void measureSession()
    {
        sessions++;
    }

    public void measureEvent(MATEvent event)
    {
        events.add(event);
    }
}
