/*
 * Stand-in for Google Play's APK expansion downloader library (outside code): only what the
 * game calls. Before a download, the service checks the licence, which the licensing stand-in
 * always refuses.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

public abstract class DownloaderService extends Service implements LicenseCheckerCallback
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        new LicenseChecker(this).checkAccess(this);
        return START_NOT_STICKY;
    }

    public void dontAllow(int reason)
    {
        DownloaderClientMarshaller.reportState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
