/*
 * Stand-in for Google Cloud Messaging in Google Play services (a push service, not served here):
 * registration ids are made locally.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging s_instance = null;

    public static synchronized GoogleCloudMessaging getInstance(Context context)
    {
        if (s_instance == null)
            s_instance = new GoogleCloudMessaging();
        return s_instance;
    }

    public String register(String... senderIds) throws IOException
    {
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty())
            throw new IOException("INVALID_SENDER");
        return senderIds[0] + ":" + UUID.randomUUID();
    }

    /** The intent's message_type extra; a message when absent. */
    public String getMessageType(Intent intent)
    {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
