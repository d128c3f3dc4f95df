/*
 * Stand-in for SmackAndroid of smack-android 4.0 (not served with the Smack 4.0.7 jars). On this
 * host Smack needs only its own configuration loaded before the first connection.
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid
{
    private static SmackAndroid s_instance = null;

    private SmackAndroid()
    {
        SmackConfiguration.getVersion();
    }

    public static synchronized SmackAndroid init(Context context)
    {
        if (s_instance == null)
            s_instance = new SmackAndroid();
        return s_instance;
    }
}
