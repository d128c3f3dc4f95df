/*
 * Stand-in for Google Play's APK expansion downloader library (outside code): only what the
 * game calls. Before a download, the service checks the licence, which the licensing stand-in
 * always refuses.
 */
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient
{
    int STATE_COMPLETED = 5;
    int STATE_FAILED_UNLICENSED = 15;

    void onDownloadStateChanged(int newState);
}
