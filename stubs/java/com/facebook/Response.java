/*
 * Stand-in for the Facebook Android SDK 3 (a sign-in service that needs Facebook's servers or
 * app): only what the project calls.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
    private final GraphObject m_graphObject;
    private final FacebookRequestError m_error;

    Response(GraphObject graphObject, FacebookRequestError error)
    {
        m_graphObject = graphObject;
        m_error = error;
    }

    public FacebookRequestError getError()
    {
        return m_error;
    }

    public GraphObject getGraphObject()
    {
        return m_graphObject;
    }
}
