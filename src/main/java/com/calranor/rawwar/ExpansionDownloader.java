package com.calranor.rawwar;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

/**
 * Finds the game's main expansion file in the app's OBB folder, or downloads it from Google Play.
 * GameActivity starts the game at once when the file is there; otherwise a completed download
 * starts it.
 */
class ExpansionDownloader implements IDownloaderClient
{
    private static final String TAG = "ExpansionDownloader";

    /**
     * The download service of the downloader library, declared in the manifest.
     */
    public static class Service extends DownloaderService
    {
    }

    private final Activity m_activity;
    private IStub m_downloaderClientStub = null;

    public ExpansionDownloader(Activity activity)
    {
        m_activity = activity;
    }

    /**
     * The expansion file Google Play delivers: main.VERSIONCODE.PACKAGE.obb in the app's OBB folder.
     */
    private File getMainExpansionFile()
    {
        try
        {
            int versionCode = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0).versionCode;
            File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + m_activity.getPackageName());
            return new File(obbDir, "main." + versionCode + "." + m_activity.getPackageName() + ".obb");
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the expansion file is on the device; otherwise starts its download and returns false.
     */
    public boolean checkExpansionFiles()
    {
        File expansion = getMainExpansionFile();
        if (expansion.exists())
        {
            GameActivity.m_mountedPath = expansion.getAbsolutePath();
            return true;
        }
        Log.d(TAG, "Expansion file missing, starting the download: " + expansion);
        Intent notifierIntent = new Intent(m_activity, m_activity.getClass());
        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(m_activity, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        DownloaderClientMarshaller.startDownloadServiceIfRequired(m_activity, pendingIntent, Service.class);
        m_downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, Service.class);
        return false;
    }

    public void onStart()
    {
        if (m_downloaderClientStub != null)
            m_downloaderClientStub.connect(m_activity);
    }

    public void onStop()
    {
        if (m_downloaderClientStub != null)
            m_downloaderClientStub.disconnect(m_activity);
    }

    public void onDestroy()
    {
        onStop();
        m_downloaderClientStub = null;
    }

    @Override
    public void onDownloadStateChanged(int newState)
    {
        Log.d(TAG, "Download state " + newState);
        if (newState == STATE_COMPLETED)
        {
            onStop();
            m_downloaderClientStub = null;
            GameActivity.m_mountedPath = getMainExpansionFile().getAbsolutePath();
            ((GameActivity) m_activity).startGame(true);
        }
        else if (newState == STATE_FAILED_UNLICENSED)
        {
            Utils.getAlertDialogBuilder(m_activity)
                .setMessage("The game's data cannot be downloaded: Google Play could not confirm that this copy of the game is licensed.")
                .setNeutralButton("OK", null)
                .show();
        }
    }
}
