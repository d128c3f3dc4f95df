/*
 * Stand-in for Google Play's licensing library (a licence service that cannot be reached here):
 * the licence server always refuses.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker
{
    public LicenseChecker(Context context)
    {
    }

    /** Answers on the main looper, as the server would answer later. */
    public void checkAccess(final LicenseCheckerCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run()
            {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }
}
