/*
 * Stand-in for Google's GCM helper library (gcm.jar, not served here): only what the project calls.
 */
package com.google.android.gcm;

import android.content.Context;

public class GCMRegistrar
{
    public static void setRegisteredOnServer(Context context, boolean flag)
    {
        context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putBoolean("onServer", flag).apply();
    }
}
