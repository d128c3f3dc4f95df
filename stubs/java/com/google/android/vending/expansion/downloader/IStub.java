/*
 * Stand-in for Google Play's APK expansion downloader library (outside code): only what the
 * game calls. Before a download, the service checks the licence, which the licensing stand-in
 * always refuses.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public interface IStub
{
    void connect(Context context);

    void disconnect(Context context);
}
