/*
 * Stand-in for the Facebook Android SDK 3 (a sign-in service that needs Facebook's servers or
 * app): only what the project calls.
 */
package com.facebook;

public class FacebookRequestError
{
    private final String m_message;

    public FacebookRequestError(String message)
    {
        m_message = message;
    }

    public String toString()
    {
        return m_message;
    }
}
