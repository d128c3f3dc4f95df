/*
 * Stand-in for the Facebook Android SDK 3 (a sign-in service that needs Facebook's servers or
 * app): only what the project calls.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
    public FacebookOperationCanceledException(String message)
    {
        super(message);
    }
}
