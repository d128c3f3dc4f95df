/*
 * Stand-in for the Facebook Android SDK 3 (a sign-in service that needs Facebook's servers or
 * app): only what the project calls.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

/**
 * Answers the graph paths "me", "me/likes" and "me/friends" from the stand-in account's data,
 * with an error when the session is not open.
 */
public class Request
{
    private final Session m_session;
    private final String m_graphPath;
    private final Bundle m_parameters;
    private final Callback m_callback;
    private GraphUserCallback m_userCallback = null;

    public interface Callback
    {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback
    {
        void onCompleted(GraphUser user, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        m_session = session;
        m_graphPath = graphPath;
        m_parameters = parameters == null ? new Bundle() : parameters;
        m_callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback)
    {
        Request request = new Request(session, "me", null, HttpMethod.GET, null);
        request.m_userCallback = callback;
        return request;
    }

    public Bundle getParameters()
    {
        return m_parameters;
    }

    /** Builds the answer: runs on the task's background thread. */
    Response execute()
    {
        JSONObject account = Session.standInAccount();
        if (m_session == null || !m_session.isOpened() || account == null)
            return new Response(null, new FacebookRequestError("The session is not open"));
        try
        {
            String path = m_graphPath.replaceAll("^/+|/+$", "");
            final JSONObject json;
            if (path.equals("me"))
                json = new JSONObject(account.getJSONObject("me").toString());
            else if (path.equals("me/likes") || path.equals("me/friends"))
                json = new JSONObject().put("data", account.getJSONArray(path.substring(3)));
            else
                return new Response(null, new FacebookRequestError("Unknown path " + m_graphPath));
            return new Response(new GraphUser() {
                public JSONObject getInnerJSONObject()
                {
                    return json;
                }
            }, null);
        }
        catch (org.json.JSONException e)
        {
            return new Response(null, new FacebookRequestError(e.getMessage()));
        }
    }

    void complete(Response response)
    {
        if (m_userCallback != null)
            m_userCallback.onCompleted((GraphUser) response.getGraphObject(), response);
        else if (m_callback != null)
            m_callback.onCompleted(response);
    }
}
