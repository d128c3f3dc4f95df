/*
 * Stand-in for the Facebook Android SDK 3 (a sign-in service that needs Facebook's servers or
 * app): only what the project calls.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A session opens only for the stand-in account that setStandInAccount made on this device;
 * otherwise opening ends in CLOSED_LOGIN_FAILED. Each state change reaches the callbacks.
 */
public class Session
{
    private static Session s_activeSession = null;
    private static JSONObject s_account = null;

    private SessionState m_state = SessionState.CREATED;
    private String m_accessToken = null;
    private final List<String> m_permissions = new ArrayList<String>();
    final List<StatusCallback> m_callbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest
    {
        final List<String> m_permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions)
        {
            m_permissions = permissions;
        }
    }

    /**
     * The stand-in's set-up call: the account on this device, as JSON with "token", "me" (the
     * user object), "likes" and "friends" (arrays). Null removes it.
     */
    public static void setStandInAccount(String accountJson) throws org.json.JSONException
    {
        s_account = accountJson == null ? null : new JSONObject(accountJson);
    }

    static JSONObject standInAccount()
    {
        return s_account;
    }

    public Session(Context context)
    {
    }

    public static Session getActiveSession()
    {
        return s_activeSession;
    }

    public static void setActiveSession(Session session)
    {
        s_activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback)
    {
        Session session = s_activeSession;
        if (session == null || session.m_state != SessionState.CREATED)
            session = new Session(activity);
        setActiveSession(session);
        if (callback != null && !session.m_callbacks.contains(callback))
            session.m_callbacks.add(callback);
        if (s_account != null)
        {
            session.m_accessToken = s_account.optString("token");
            session.m_permissions.addAll(permissions);
            session.setState(SessionState.OPENED, null);
        }
        else
            session.setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No Facebook account on this device"));
        return session;
    }

    private void setState(SessionState state, Exception exception)
    {
        m_state = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(m_callbacks))
            callback.call(this, state, exception);
    }

    public SessionState getState()
    {
        return m_state;
    }

    public boolean isOpened()
    {
        return m_state == SessionState.OPENED;
    }

    public boolean isClosed()
    {
        return m_state == SessionState.CLOSED || m_state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public String getAccessToken()
    {
        return m_accessToken;
    }

    public List<String> getPermissions()
    {
        return m_permissions;
    }

    public void requestNewReadPermissions(NewPermissionsRequest request)
    {
        if (isOpened())
            m_permissions.addAll(request.m_permissions);
    }

    /** The login flow here needs no other activity, so no result is this session's. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public void closeAndClearTokenInformation()
    {
        m_accessToken = null;
        m_permissions.clear();
        setState(SessionState.CLOSED, null);
    }
}
