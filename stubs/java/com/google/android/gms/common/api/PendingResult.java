/*
 * Stand-in for Google Play services (a game and sign-in service, not served here): only what the
 * project calls.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** Delivers its result to the callback on the main looper. */
public class PendingResult<R>
{
    private final R m_result;

    public PendingResult(R result)
    {
        m_result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run()
            {
                callback.onResult(m_result);
            }
        });
    }
}
