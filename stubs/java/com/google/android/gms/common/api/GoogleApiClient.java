/*
 * Stand-in for Google Play services (a game and sign-in service, not served here): only what the
 * project calls.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/** Connects with the first Google account on the device, and fails when there is none. */
public class GoogleApiClient
{
    public static final String ACCOUNT_TYPE = "com.google";

    private final Context m_context;
    private String m_accountName = null;

    public GoogleApiClient(Context context)
    {
        m_context = context;
    }

    /** The stand-in's set-up call: puts a Google account on the device. */
    public static void addDeviceAccount(Context context, String accountName)
    {
        AccountManager.get(context).addAccountExplicitly(new Account(accountName, ACCOUNT_TYPE), null, null);
    }

    public static boolean hasDeviceAccount(Context context, String accountName)
    {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE))
            if (account.name.equals(accountName))
                return true;
        return false;
    }

    public boolean connect()
    {
        Account[] accounts = AccountManager.get(m_context).getAccountsByType(ACCOUNT_TYPE);
        m_accountName = accounts.length > 0 ? accounts[0].name : null;
        return isConnected();
    }

    public void disconnect()
    {
        m_accountName = null;
    }

    public boolean isConnected()
    {
        return m_accountName != null;
    }

    public String getAccountName()
    {
        return m_accountName;
    }
}
