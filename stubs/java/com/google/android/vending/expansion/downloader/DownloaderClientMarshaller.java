/*
 * Stand-in for Google Play's APK expansion downloader library (outside code): only what the
 * game calls. Before a download, the service checks the licence, which the licensing stand-in
 * always refuses.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class DownloaderClientMarshaller
{
    private static final List<IDownloaderClient> s_clients = new ArrayList<IDownloaderClient>();
    private static int s_lastState = 0;

    /** Called only when the expansion file is missing: the download service always starts. */
    public static void startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
    {
        s_lastState = 0;
        context.startService(new Intent(context, serviceClass).putExtra("notificationClient", notificationClient));
    }

    /** A connected client hears the download's last state at once, then each change. */
    public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass)
    {
        return new IStub() {
            public void connect(Context context)
            {
                s_clients.add(client);
                if (s_lastState != 0)
                    client.onDownloadStateChanged(s_lastState);
            }

            public void disconnect(Context context)
            {
                s_clients.remove(client);
            }
        };
    }

    static void reportState(int state)
    {
        s_lastState = state;
        for (IDownloaderClient client : new ArrayList<IDownloaderClient>(s_clients))
            client.onDownloadStateChanged(state);
    }
}
