/*
 * Stand-in for Amazon Device Messaging (a push service, not served here): only what the project
 * calls. Registration ids are made locally and reach the handler as ADM would send them.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

/** Dispatches the intents ADM sends to the handler's methods. */
public abstract class ADMMessageHandlerBase extends IntentService
{
    protected ADMMessageHandlerBase(String className)
    {
        super(className);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (ADM.ACTION_RECEIVE.equals(intent.getAction()))
            onMessage(intent);
        else if (intent.hasExtra(ADM.EXTRA_UNREGISTERED))
            onUnregistered(intent.getStringExtra(ADM.EXTRA_UNREGISTERED));
        else if (intent.hasExtra(ADM.EXTRA_REGISTRATION_ID))
            onRegistered(intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String error);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);
}
