package org.calranor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local and push notification broadcasts and starts UbiNotificationReceiverService
 * with them.
 */
public class UbiNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		context.startService(new Intent(intent).setClass(context, UbiNotificationReceiverService.class));
	}
}
