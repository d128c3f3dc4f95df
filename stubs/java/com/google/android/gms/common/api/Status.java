/*
 * Stand-in for Google Play services (a game and sign-in service, not served here): only what the
 * project calls.
 */
package com.google.android.gms.common.api;

public class Status
{
    private final boolean m_success;

    public Status(boolean success)
    {
        m_success = success;
    }

    public boolean isSuccess()
    {
        return m_success;
    }
}
