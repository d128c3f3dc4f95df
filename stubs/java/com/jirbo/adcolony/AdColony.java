/*
 * Stand-in for the AdColony SDK (ads, not served here): configuration, pause and resume only.
 */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony
{
    public static String s_appId = null;
    public static String[] s_zoneIds = null;
    public static boolean s_paused = false;

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds)
    {
        s_appId = appId;
        s_zoneIds = zoneIds;
    }

    public static void pause()
    {
        s_paused = true;
    }

    public static void resume(Activity activity)
    {
        s_paused = false;
    }
}
