/*
 * Stand-in for Google Play services (a game and sign-in service, not served here): only what the
 * project calls.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil
{
    public static int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }

    public static String getErrorString(int errorCode)
    {
        return errorCode == ConnectionResult.SUCCESS ? "SUCCESS" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }
}
