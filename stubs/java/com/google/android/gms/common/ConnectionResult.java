/*
 * Stand-in for Google Play services (a game and sign-in service, not served here): only what the
 * project calls.
 */
package com.google.android.gms.common;

public class ConnectionResult
{
    public static final int SUCCESS = 0;
}
