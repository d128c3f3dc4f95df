/*
 * Stand-in for Login with Amazon (a sign-in service, not served here): only what the project calls.
 */
package com.amazon.identity.auth.device;

public class AuthError extends Exception
{
    public enum ERROR_TYPE
    {
        ERROR_ACCESS_DENIED
    }

    private final ERROR_TYPE m_type;

    public AuthError(String message, ERROR_TYPE type)
    {
        super(message);
        m_type = type;
    }

    public ERROR_TYPE getType()
    {
        return m_type;
    }
}
