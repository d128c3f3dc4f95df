/*
 * Stand-in for the Facebook Android SDK 3 (a sign-in service that needs Facebook's servers or
 * app): only what the project calls.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Hands the activity's lifecycle and results to the active session: while resumed, the
 * callback hears the active session's state changes.
 */
public class UiLifecycleHelper
{
    private final Activity m_activity;
    private final Session.StatusCallback m_callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
    {
        m_activity = activity;
        m_callback = callback;
    }

    public void onCreate(Bundle savedInstanceState)
    {
    }

    public void onResume()
    {
        Session session = Session.getActiveSession();
        if (session != null && m_callback != null && !session.m_callbacks.contains(m_callback))
            session.m_callbacks.add(m_callback);
    }

    public void onPause()
    {
        Session session = Session.getActiveSession();
        if (session != null)
            session.m_callbacks.remove(m_callback);
    }

    public void onDestroy()
    {
        onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback)
    {
        Session session = Session.getActiveSession();
        if (session != null)
            session.onActivityResult(m_activity, requestCode, resultCode, data);
    }

    public AppEventsLogger getAppEventsLogger()
    {
        return new AppEventsLogger();
    }
}
