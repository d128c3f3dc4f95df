/*
 * Stand-in for the Chartboost SDK (ads, not served here): only what the project calls. An
 * interstitial is a plain full-screen dialog; nothing is fetched.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

public class Chartboost
{
    private static Activity s_activity = null;
    private static String s_appId = null;
    private static ChartboostDelegate s_delegate = null;
    private static Dialog s_interstitial = null;

    public static void startWithAppId(Activity activity, String appId, String appSignature)
    {
        s_activity = activity;
        s_appId = appId;
    }

    public static void setDelegate(ChartboostDelegate delegate)
    {
        s_delegate = delegate;
    }

    public static void onCreate(Activity activity) { s_activity = activity; }
    public static void onStart(Activity activity) { }
    public static void onResume(Activity activity) { }
    public static void onPause(Activity activity) { }
    public static void onStop(Activity activity) { }

    public static void onDestroy(Activity activity)
    {
        if (s_interstitial != null)
            s_interstitial.dismiss();
        s_interstitial = null;
        s_activity = null;
    }

    public static void showInterstitial(String location)
    {
        if (s_activity == null || s_appId == null)
            return;
        TextView ad = new TextView(s_activity);
        ad.setText("Interstitial: " + location);
        s_interstitial = new Dialog(s_activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        s_interstitial.setContentView(ad);
        s_interstitial.show();
        if (s_delegate != null)
            s_delegate.didDisplayInterstitial(location);
    }

    /** Closes a displayed interstitial: true when there was one. */
    public static boolean onBackPressed()
    {
        if (s_interstitial == null || !s_interstitial.isShowing())
            return false;
        s_interstitial.dismiss();
        s_interstitial = null;
        return true;
    }
}
