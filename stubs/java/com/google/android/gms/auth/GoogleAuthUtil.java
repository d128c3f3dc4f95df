/*
 * Stand-in for Google Play services (a game and sign-in service, not served here): only what the
 * project calls.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Tokens are made locally, one per account and scope, until invalidated. */
public class GoogleAuthUtil
{
    private static final Map<String, String> s_tokens = new HashMap<String, String>();

    public static synchronized String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException
    {
        if (accountName == null || !GoogleApiClient.hasDeviceAccount(context, accountName))
            throw new GoogleAuthException("BadUsername");
        String key = accountName + " " + scope;
        if (!s_tokens.containsKey(key))
            s_tokens.put(key, UUID.randomUUID().toString());
        return s_tokens.get(key);
    }

    public static synchronized void invalidateToken(Context context, String token)
    {
        s_tokens.values().remove(token);
    }
}
