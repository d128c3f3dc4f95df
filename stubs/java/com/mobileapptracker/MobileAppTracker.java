/*
 * Stand-in for the MobileAppTracker SDK (install and purchase tracking, not served here): only
 * what the project calls. The events measured and the user id are kept in memory; nothing is sent.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker
{
    private static MobileAppTracker s_instance = null;

    public String userId = null;
    public final List<MATEvent> events = new ArrayList<MATEvent>();

    public static MobileAppTracker init(Context context, String advertiserId, String conversionKey)
    {
        s_instance = new MobileAppTracker();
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
    }

    public void measureSession()
    {
    }

    public void measureEvent(MATEvent event)
    {
        events.add(event);
    }
}
