/*
 * Stand-in for Login with Amazon (a sign-in service, not served here): only what the project calls.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;

import java.util.UUID;

/**
 * Authorizes the Amazon account that the set-up call put on the device; with none, every call
 * ends in onError. Tokens are made locally; clearing the authorization forgets the token.
 */
public class AmazonAuthorizationManager
{
    private static String s_userId = null;
    private static String s_name = null;
    private static String s_token = null;

    /** The stand-in's set-up call: the Amazon account on this device, or null for none. */
    public static void setStandInAccount(String userId, String name)
    {
        s_userId = userId;
        s_name = name;
        s_token = null;
    }

    public AmazonAuthorizationManager(Context context, Bundle options)
    {
    }

    private static AuthError noAccount()
    {
        return new AuthError("No Amazon account on this device", AuthError.ERROR_TYPE.ERROR_ACCESS_DENIED);
    }

    public void authorize(String[] scopes, Bundle options, AuthorizationListener listener)
    {
        if (s_userId == null)
        {
            listener.onError(noAccount());
            return;
        }
        s_token = "Atza|" + UUID.randomUUID();
        listener.onSuccess(new Bundle());
    }

    public void getToken(String[] scopes, APIListener listener)
    {
        if (s_userId == null)
        {
            listener.onError(noAccount());
            return;
        }
        Bundle response = new Bundle();
        response.putString(AuthzConstants.BUNDLE_KEY.TOKEN.val, s_token);
        listener.onSuccess(response);
    }

    public void getProfile(APIListener listener)
    {
        if (s_userId == null || s_token == null)
        {
            listener.onError(s_userId == null ? noAccount() : new AuthError("Not authorized", AuthError.ERROR_TYPE.ERROR_UNAUTHORIZED));
            return;
        }
        Bundle profile = new Bundle();
        profile.putString(AuthzConstants.PROFILE_KEY.NAME.val, s_name);
        profile.putString(AuthzConstants.PROFILE_KEY.USER_ID.val, s_userId);
        Bundle response = new Bundle();
        response.putBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val, profile);
        listener.onSuccess(response);
    }

    public void clearAuthorizationState(APIListener listener)
    {
        s_token = null;
        listener.onSuccess(new Bundle());
    }
}
