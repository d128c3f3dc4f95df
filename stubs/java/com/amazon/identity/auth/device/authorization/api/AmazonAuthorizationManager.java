/*
 * Stand-in for Login with Amazon (a sign-in service, not served here): only what the project calls.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;

/**
 * No Amazon account is on this device: every request ends in onError. Only
 * GameUtilsAmazonForAndroidServices calls it, and nothing makes that class (GameUtils signs in on
 * Amazon through GameCircle).
 */
public class AmazonAuthorizationManager
{
    public AmazonAuthorizationManager(Context context, Bundle options)
    {
    }

    private static AuthError noAccount()
    {
        return new AuthError("No Amazon account on this device", AuthError.ERROR_TYPE.ERROR_ACCESS_DENIED);
    }

    public void authorize(String[] scopes, Bundle options, AuthorizationListener listener)
    {
        listener.onError(noAccount());
    }

    public void getToken(String[] scopes, APIListener listener)
    {
        listener.onError(noAccount());
    }

    public void getProfile(APIListener listener)
    {
        listener.onError(noAccount());
    }

    public void clearAuthorizationState(APIListener listener)
    {
        listener.onSuccess(new Bundle());
    }
}
