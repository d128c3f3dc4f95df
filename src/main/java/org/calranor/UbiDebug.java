package org.calranor;

import android.util.Log;

/**
 * Logging for the game's Java layer. Nothing is logged unless UbiConstants._DEBUG is true.
 */
public class UbiDebug
{
	public static void d(String tag, String msg)
	{
		if (UbiConstants._DEBUG)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg)
	{
		if (UbiConstants._DEBUG)
			Log.i(tag, msg);
	}

	public static void w(String tag, String msg)
	{
		if (UbiConstants._DEBUG)
			Log.w(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr)
	{
		if (UbiConstants._DEBUG)
			Log.e(tag, msg, tr);
	}
}
