/*
 * Turns each notification start intent into app callbacks, a status-bar notification, or both.
 * Each intent's id, notificationId, message, intentAction and pushNotificationsData extras are
 * read, and the running-process list decides whether the app is running and in the foreground. A
 * running app gets a UbiNotification callback chosen by the action. A stopped or paused app gets a
 * notification that opens the launcher activity. onStartCommand queues a wrapper that stores the
 * intent and start id in fields and then runs the one shared runnable. The messages shown so far
 * build up in UbiNotification.s_shownMessages, and createNotification renders them.
 */
package org.calranor;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.calranor.rawwar.GameActivity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Started service that turns one notification intent into an app callback, a status-bar
 * notification, or both. Start commands are handled one after another on a worker thread; the
 * service stops once the latest one is handled.
 */
public class UbiNotificationReceiverService extends Service {
	private static final String TAG = "UbiNotificationReceiverService";
	private Runnable m_runnableTask;
	/**
	 * Set on the worker thread just before the runnable handles that start command.
	 */
	private Intent m_startIntent = null;
	/**
	 * Start id of the command being handled; passing it to stopSelf stops the service only if no
	 * newer start command has arrived since.
	 */
	private int m_startId = 0;
	/**
	 * A single thread runs queued tasks in submit order, one at a time, so m_startIntent and
	 * m_startId are not overwritten while the runnable is reading them.
	 */
	private final ExecutorService m_worker = Executors.newSingleThreadExecutor();

	final String GROUP_KEY_MESSAGES = "group_key_messages";

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
		// Queued tasks still run after shutdown, but no new ones are accepted.
		m_worker.shutdown();
	}

	public UbiNotificationReceiverService() {
		m_runnableTask = new Runnable() {
			@Override
			public void run() {
				// If the intent carries no extras, nothing is shown or called back, and only
				// stopSelf runs.
				Bundle intentExtrasBundle = m_startIntent.getExtras();
				if (intentExtrasBundle!=null)
				{
					String id = intentExtrasBundle.getString("id");
					// A missing key yields 0, which then serves as both the notification id and
					// the PendingIntent request code.
					int notificationID = intentExtrasBundle.getInt("notificationId");
					String message = intentExtrasBundle.getString("message");

					UbiDebug.i(TAG,"New notification - id: "+id+" notificationID: "+notificationID+" message: '"+message+"'");

					// The id is replaced only after logging, so the log still shows null while
					// later steps receive "empty".
					if (id == null)
						id = "empty";

					String intentAction = intentExtrasBundle.getString("intentAction");

					String pushNotificationsData = intentExtrasBundle.getString("pushNotificationsData");

					boolean isAppRunning = false;
					boolean isAppInForeground = false;

					PackageManager pm = getPackageManager();

					try {
						PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
						ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						if (am != null) 
						{
							List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
							for (int i = 0; i < runningAppProcesses.size() ; ++i) 
							{
								ActivityManager.RunningAppProcessInfo runningProcess = runningAppProcesses.get(i);
								// Only the entry with this app's process name counts.
								// IMPORTANCE_SERVICE means not running, and only
								// IMPORTANCE_FOREGROUND means in the foreground; with no match,
								// both flags stay false.
								if (runningProcess.processName.equals(packageInfo.applicationInfo.processName)) 
								{
									isAppRunning = (runningProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
									isAppInForeground = (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
									break;
								}
							}
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					if (isAppRunning)
					{
						int appStatus = isAppInForeground? UbiNotificationTypes.APP_RUNNING : UbiNotificationTypes.APP_MINIMISED;
						// The local action is checked first, then the push action; any other
						// action gets no callback.
						if (UbiNotificationTypes.GetLocalNotificationIntentName(UbiNotificationReceiverService.this).equals(intentAction))
							UbiNotification.LocalNotificationCallback( id, appStatus );
						else if (UbiNotificationTypes.GetPushNotificationIntentName(UbiNotificationReceiverService.this).equals(intentAction))
							UbiNotification.PushNotificationCallback( pushNotificationsData, appStatus );
					}

					// A running app still gets a notification when the game is paused, in addition
					// to the callback above.
					if (isAppRunning==false || (isAppRunning==true && GameActivity.s_gamePaused==true))
					{
						//the notification opens the launcher activity
						Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName());
						ComponentName launchComponent = launchIntent.getComponent();
						Class<?> clsLauncherActivity = null;
						try {
							// If the launcher class cannot be loaded, no notification is posted.
							clsLauncherActivity = Class.forName(launchComponent.getClassName());
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}

						if (clsLauncherActivity!=null)
						{
							Intent notificationIntent = new Intent(UbiNotificationReceiverService.this,clsLauncherActivity);
							// An existing launcher instance on top is reused and receives this
							// intent instead of a new copy being started.
							notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							// The extra's key is the action string and its value is the id, so the
							// launcher can tell local from push notifications.
							notificationIntent.putExtra(intentAction,id);
							// Using notificationID as the request code keeps PendingIntents for
							// different ids apart; FLAG_ONE_SHOT lets each be sent once.
							PendingIntent pIntent = PendingIntent.getActivity(UbiNotificationReceiverService.this, notificationID, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

							// Yields 0 if the package has no drawable of that name.
							int smallIconID = getResources().getIdentifier("ic_notification", "drawable", getPackageName());

							// The message is added before building, so createNotification counts
							// it; the list is never cleared here.
							UbiNotification.s_shownMessages.add(message); //stores the messages for the notification bar
							NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(UbiNotificationReceiverService.this);
							// Earlier notifications are removed, so only the new one remains,
							// listing every stored message.
							notificationManagerCompat.cancelAll();

							Notification n = createNotification(message, smallIconID, pIntent);
							
							NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							notificationManager.notify(notificationID, n);
							
							UbiDebug.i(TAG,"Pushing notification with id: "+notificationID+" and message: '"+message+"'");
						}

						// The pending entry is dropped only when the app is in the foreground.
						if (isAppRunning && isAppInForeground)
						{
							UbiNotification.RemovePendingNotification(id);
						}
					}	
				}
				
				// Runs after every handled intent, whether or not anything was shown; stops the service
				// only when no later start command is waiting.
				stopSelf(m_startId);
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UbiDebug.d(TAG, "GCM onStartCommand: [intent=" + intent.toString() + "; flags=" + flags + "; startId=" + startId + "]");
		
		final Intent startIntent = intent;
		final int id = startId;
		//handle push notification in an asynchronous thread 
		m_worker.execute(new Runnable() {
			public void run() {
				// Both fields are written on the worker thread just before the shared runnable
				// reads them.
				m_startIntent = startIntent;
				m_startId = id;
				m_runnableTask.run();
			}
		});
		
		// Asks the system to recreate the service if it is killed while started, and to hand it
		// again each intent not yet handled.
		return START_REDELIVER_INTENT;
	}

    /**
     * One stored message gives a plain notification with that text. Otherwise an inbox style shows
     * one line per stored message, with content text such as "3 new messages" for three.
     */
    private Notification createNotification(String message, int smallIconID, PendingIntent pIntent) {
        Notification n;

        if(UbiNotification.s_shownMessages.size() == 1) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(UbiNotificationReceiverService.this)
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setContentTitle("Battle Of Heroes")
                                .setContentText(message)
                                .setSmallIcon(smallIconID)
                                .setWhen(System.currentTimeMillis())
								.setContentIntent(pIntent);

            n  = notificationBuilder.build();

        } else {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(UbiNotificationReceiverService.this)
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setContentTitle("Battle Of Heroes")
                                .setContentText(UbiNotification.s_shownMessages.size() == 1 ? message: UbiNotification.s_shownMessages.size() + " new messages")
                                .setSmallIcon(smallIconID)
                                .setWhen(System.currentTimeMillis())
								.setContentIntent(pIntent)
                                .setStyle(inboxStyle);

            for(int i = 0; i < UbiNotification.s_shownMessages.size(); i++) {
                inboxStyle.addLine(UbiNotification.s_shownMessages.get(i));
            }
            n = notificationBuilder.build();
        }

		// Tapping the notification dismisses it.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults |= Notification.DEFAULT_SOUND;

        return n;
    }

	/**
	 * Adds no behaviour beyond the default Binder; onBind hands it out.
	 */
	private final IBinder m_binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };


	@Override
	public IBinder onBind(Intent intent) {
		UbiDebug.d(TAG, "onBind: [intent=" + intent.toString() + "]");
		return m_binder;
	}
}
