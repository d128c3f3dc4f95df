/*
 * Builds the app-specific local and push action strings by prefixing the package name, makes
 * Intents with them, and maps a name back to its Intent. For package a.b the local action is
 * a.b.intent.action.LOCAL_NOTIFICATION. The APP_* codes describe app state to notification
 * callbacks.
 */
package org.calranor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
public class UbiNotificationTypes 
{
	private static final String TAG = "UbiNotificationTypes";
	public static final int APP_RUNNING 	= 0;
	public static final int APP_MINIMISED 	= 1;
	public static final int APP_RESTARTED 	= 2;

	/**
	 * Returns null when the name matches neither action; componentName must not be null.
	 */
	public static Intent GetNotificationIntentFromComponentName(Context context, String componentName)
	{
		Intent returnIntent = null;

		if (componentName.equals(GetLocalNotificationIntentName(context)))
			returnIntent = GetLocalNotificationIntent(context);
		else if (componentName.equals(GetPushNotificationIntentName(context)))
			returnIntent = GetPushNotificationIntent(context);

		return returnIntent;
	}

	public static String GetLocalNotificationIntentName(Context context)
	{
		return context.getPackageName()+".intent.action.LOCAL_NOTIFICATION";
	}

	public static String GetPushNotificationIntentName(Context context)
	{
		return context.getPackageName()+".intent.action.PUSH_NOTIFICATION";
	}

	public static Intent GetLocalNotificationIntent(Context context)
	{
		return new Intent(GetLocalNotificationIntentName(context));
	}

	public static Intent GetPushNotificationIntent(Context context)
	{
		return new Intent(GetPushNotificationIntentName(context));
	}

	/**
	 * Always returns an empty string, so register and unregister URLs hold only the route and
	 * query.
	 */
	public static String GetServerURL()
	{
		//PUSH NOTIFICATION SERVER DISABLED
		String returnURLWithPort = "";
		
		return returnURLWithPort;
	}
}
