/*
 * Stand-in for Amazon Device Messaging (a push service, not served here): only what the project
 * calls. Registration ids are made locally and reach the handler as ADM would send them.
 */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands every intent it receives to the handler service it was built with. */
public class ADMMessageReceiver extends BroadcastReceiver
{
    private final Class<? extends ADMMessageHandlerBase> m_handler;

    public ADMMessageReceiver(Class<? extends ADMMessageHandlerBase> handler)
    {
        m_handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        context.startService(new Intent(intent).setClass(context, m_handler));
    }
}
