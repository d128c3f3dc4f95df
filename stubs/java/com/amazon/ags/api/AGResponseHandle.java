/*
 * Stand-in for Amazon GameCircle (a game service, not served here): only what the project calls.
 */
package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

/** Delivers its response to the callback on the main looper. */
public class AGResponseHandle<T>
{
    private final T m_response;

    public AGResponseHandle(T response)
    {
        m_response = response;
    }

    public void setCallback(final AGResponseCallback<T> callback)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run()
            {
                callback.onComplete(m_response);
            }
        });
    }
}
