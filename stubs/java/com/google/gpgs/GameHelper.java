/*
 * Stand-in for Google's sample sign-in helper for Play Games (outside code), working over the
 * Google Play services stand-in: sign-in succeeds when the device has a Google account.
 */
package com.google.gpgs;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

public class GameHelper
{
    public interface GameHelperListener
    {
        void onSignInSucceeded();

        void onSignInFailed();
    }

    private final Activity m_activity;
    private GoogleApiClient m_client = null;
    private GameHelperListener m_listener = null;
    private boolean m_connecting = false;
    private boolean m_connectOnStart = true;
    private boolean m_debug = false;
    private String m_tag = "GameHelper";

    /**
     * clientsToUse is ignored; the real helper uses it to pick which APIs to connect, and here
     * only the account connection exists.
     */
    public GameHelper(Activity activity, int clientsToUse)
    {
        m_activity = activity;
    }

    public void enableDebugLog(boolean enabled, String tag)
    {
        m_debug = enabled;
        m_tag = tag;
    }

    public void enableDebugLog(boolean enabled)
    {
        m_debug = enabled;
    }

    /** Google+ is not part of the stand-in: the options change nothing. */
    public void setPlusApiOptions(Plus.PlusOptions options)
    {
    }

    public void setup(GameHelperListener listener)
    {
        m_listener = listener;
        m_client = new GoogleApiClient(m_activity);
    }

    public GoogleApiClient getApiClient()
    {
        return m_client;
    }

    public boolean isSignedIn()
    {
        return m_client != null && m_client.isConnected();
    }

    public boolean isConnecting()
    {
        return m_connecting;
    }

    public void onStart(Activity activity)
    {
        if (m_connectOnStart)
            connect();
    }

    public void onStop()
    {
        m_connecting = false;
        disconnect();
    }

    public void signOut()
    {
        m_connectOnStart = false;
        disconnect();
    }

    public void beginUserInitiatedSignIn()
    {
        m_connectOnStart = true;
        connect();
    }

    public void resetAllValues()
    {
        m_connecting = false;
        m_connectOnStart = true;
    }

    public void disconnect()
    {
        if (m_client != null)
            m_client.disconnect();
    }

    /** No sign-in resolution is ever started here, so no result is this helper's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    /** Connects on the main looper, as the service answers later. */
    private void connect()
    {
        if (m_client == null || m_connecting || m_client.isConnected())
            return;
        m_connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run()
            {
                if (!m_connecting)
                    return;
                m_connecting = false;
                boolean connected = m_client.connect();
                if (m_debug)
                    Log.d(m_tag, "connected: " + connected);
                if (m_listener == null)
                    return;
                // Without a device account, sign-in just fails here, whereas the real helper may
                // first prompt the user to resolve the failure.
                if (connected)
                    m_listener.onSignInSucceeded();
                else
                    m_listener.onSignInFailed();
            }
        });
    }
}
