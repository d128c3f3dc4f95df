/*
 * Stand-in for Google Play services (a game and sign-in service, not served here): only what the
 * project calls.
 */
package com.google.android.gms.common.api;

public interface Result
{
    Status getStatus();
}
