/*
 * Stand-in for the AdColony SDK (ads, not served here): takes the configuration, pause and resume
 * calls and shows no ads.
 */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony
{
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds)
    {
    }

    public static void pause()
    {
    }

    public static void resume(Activity activity)
    {
    }
}
