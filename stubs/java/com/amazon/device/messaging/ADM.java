/*
 * Stand-in for Amazon Device Messaging (a push service, not served here): only what the project
 * calls. Registration ids are made locally and reach the handler as ADM would send them.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Makes registration ids locally, keeps them in shared preferences and broadcasts them to this
 * app, without contacting ADM.
 */
public class ADM
{
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String PREFERENCES = "com.amazon.device.messaging";

    private final Context m_context;

    public ADM(Context context)
    {
        m_context = context.getApplicationContext();
    }

    public boolean isSupported()
    {
        // Always true here, whereas ADM reports false on devices without ADM support.
        return true;
    }

    public String getRegistrationId()
    {
        return m_context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister()
    {
        String id = "amzn1.adm-registration." + UUID.randomUUID();
        m_context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(EXTRA_REGISTRATION_ID, id).apply();
        send(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, id));
    }

    public void startUnregister()
    {
        String id = getRegistrationId();
        m_context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(EXTRA_REGISTRATION_ID).apply();
        send(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, id));
    }

    private void send(Intent intent)
    {
        m_context.sendBroadcast(intent.setPackage(m_context.getPackageName()));
    }
}
