/*
 * Registers the device for push messaging and schedules, tracks and cancels local notifications
 * through AlarmManager. Initialise does its registration once per process: on the Google Play
 * market with Play Services reporting success it registers through the Google intent service,
 * otherwise on the Amazon market it probes for the ADM class and registers through the Amazon
 * service. Scheduling maps each string id to an integer notification id that also serves as the
 * PendingIntent request code, and keeps each PendingIntent by id so the cancel methods can find
 * it. s_hostActivity is set only in Initialise, so scheduling, lookup and cancelling need
 * Initialise to have run first.
 */
package org.calranor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.calranor.rawwar.GameActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class UbiNotification {
	// Debug tag, for logging
	private static final String TAG = "UbiNotification";

    // Notification service state
    public static String GOOGLE_GSF_PACKAGE = "com.google.android.gsf"; 
    public static boolean s_GoogleGCMAvailable = false;

    public static String AMAZON_ADM_CLASS = "com.amazon.device.messaging.ADM"; 
    public static boolean s_AmazonADMAvailable = false;
    private static Activity s_hostActivity = null;
	private static boolean s_nativelyInitialised = false;
	
	/**
	 * New ids take the current map size, so they are handed out as 0, 1, 2 and so on; nothing in
	 * this class removes entries, so an id keeps its number for the life of the process.
	 */
	private static HashMap<String, Integer> s_idToNotificationIdMap = new HashMap<String, Integer>();

    public static ArrayList<String> s_shownMessages = new ArrayList<String>();
    
    /**
     * Holds the PendingIntent last scheduled for each caller id, for the cancel methods and
     * getPendingIntentWithString.
     */
    private static HashMap<String, PendingIntent> s_kPendingNotifications = new HashMap<String, PendingIntent>();
	
    //###############################################################
    // Lifecycle
    //###############################################################
    
    public static void PreInitialise()
    {
    	// Nothing to pre-init
    }
    
	public static void Initialise( String regID, String regLastVersion ) // registration
	{
		// The shown-message list is cleared on every call, even when the one-time setup below is
		// skipped.
		s_shownMessages.clear();
		// After the first call this guard skips all setup, so later calls keep the first host
		// activity and availability flags and do not register again.
		if (s_nativelyInitialised == false) 
		{
			s_nativelyInitialised = true;
			s_hostActivity = GameActivity.m_gameActivity;
		
	        // Make sure the device has the proper dependencies.
	        s_GoogleGCMAvailable = false;
	        int succesCode;
	        
	        // On any other market provider s_GoogleGCMAvailable stays false and control falls
	        // through to the Amazon branch.
	        if( UbiConstants.MARKET_PROVIDER == UbiConstants.MarketProvider.MARKET_GOOGLE_PLAY )
	        {
		        succesCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_hostActivity);
		        if (succesCode != ConnectionResult.SUCCESS)
		        {
		            s_GoogleGCMAvailable = false;
		        }
		        else
		        {		   
			        s_GoogleGCMAvailable = true;
		        }
	        }
	        

	        if (s_GoogleGCMAvailable == true)
	        {
	    	     UbiDebug.i(TAG, "GCM Google GCM is Available. Start registration...");
	             UbiPNGoogleIntentService.InitDeviceRegistrationToServer(s_hostActivity, regID, regLastVersion);
	        }
	        else
	        {
	    	     UbiDebug.i(TAG, "GCM Google GCM is NOT available. Trying ADM Amazon...");

	        
		        // Check if system is AMAZON -----------------------------------------------
		        if( UbiConstants.MARKET_PROVIDER == UbiConstants.MarketProvider.MARKET_AMAZON )
		        {
		        	// Check if ADM exists or not. If this returns false the Notification will have to be ignored
	
		        	s_AmazonADMAvailable = false;
		            try
		            {
		            	 // Loading the class by name only checks that ADM is present; a
		            	 // ClassNotFoundException leaves s_AmazonADMAvailable false and no
		            	 // registration happens.
		            	 Class.forName(AMAZON_ADM_CLASS);
		            	 s_AmazonADMAvailable = true;
		            }
		            catch (final ClassNotFoundException e) 
		            {
		            	// ADM does not exist
		            	UbiDebug.i(TAG, "ADM ERROR Class ADM does not exist.");
		            }	
		            
		
		
		            // Let's register
		            if (s_AmazonADMAvailable == true)
		            {
		        	     UbiDebug.i(TAG, "ADM Amazon ADM is Available. Start registration...");
		                 UbiPNAmazonIntentService.InitDeviceRegistrationToServer(s_hostActivity, regID, regLastVersion);
		            }
		        }

	        }
		}
	}
	
	static public void Deinitialise()
	{
		// The pending map is cleared only when GCM was available; s_nativelyInitialised is not
		// reset, so a later Initialise will not register again.
		if ( s_GoogleGCMAvailable )
		{
			s_GoogleGCMAvailable = false;			
			s_kPendingNotifications.clear();
		}	
	}
	
    //###############################################################
    // Local Notification
    //###############################################################
	
	static public native int  GetBadgeNumber();
	static public native void LocalNotificationCallback(String messageId, int appStatus);
	static public native void PushNotificationCallback( String pushData, int appStatus );
	static public native void storePushNotificationInfo( String registrationId, String appVersion );	
	static public native void SetDeviceToken( String token );

	

    static public void ScheduleLocalNotification(int timeFromNowInSec, String id, String userInfo, String notificationTitle) 
    {
    	UbiDebug.i(TAG, "GCM ScheduleLocalNotification " + id + " in " + timeFromNowInSec + ". Alert: " + notificationTitle + "   Message: " + userInfo);
    	
		int notificationID;
    	// Example: "a" gets 0, then "b" gets 1; scheduling "a" again reuses 0, so the same request
    	// code replaces its earlier alarm instead of adding a second one.
    	if (s_idToNotificationIdMap.containsKey(id) == true)
		   notificationID = s_idToNotificationIdMap.get(id);
		else 
		   notificationID = s_idToNotificationIdMap.size();
		s_idToNotificationIdMap.put(id, notificationID);
		
		Intent intent = UbiNotificationTypes.GetLocalNotificationIntent(s_hostActivity);
		{
			intent.putExtra("id", id);
			intent.putExtra("notificationId", notificationID);
			
			intent.putExtra("message", userInfo);
			intent.putExtra("intentAction", UbiNotificationTypes.GetLocalNotificationIntentName(s_hostActivity));
			intent.putExtra("alertAction", notificationTitle);
			
			// The 1000L literal makes the product a long, so large second counts do not overflow
			// int.
			long futureInMillis = System.currentTimeMillis() + timeFromNowInSec * 1000L;
			
			Context context = s_hostActivity.getApplicationContext();
			// PendingIntent matching ignores extras, so the request code is what keeps each id's
			// alarm separate, and a rescheduled id updates the extras of its pending intent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
		
			UbiDebug.d(TAG, "Scheduled notification intent=" + intent + " - pendingIntent=" + pendingIntent + " -s notificationID=" + notificationID + " - message=" + userInfo);
			
			s_kPendingNotifications.put(id, pendingIntent);
		}

    }

    static public void CancelScheduledLocalNotification(String id) 
    {
    	UbiDebug.i(TAG,"GCM CancelScheduledLocalNotification: " + id);
		// Unknown ids are ignored; for a known id both the alarm and the PendingIntent itself are
		// cancelled before the map entry is dropped.
		if ( s_kPendingNotifications.containsKey(id) )
        { 	
        	Context context = s_hostActivity.getApplicationContext();
    		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    		alarmManager.cancel( s_kPendingNotifications.get(id) );
    		s_kPendingNotifications.get(id).cancel();
    		
    		RemovePendingNotification(id);
        }
    }
    
    /**
     * Only forgets the tracked intent; any alarm already set for it is left as it is.
     */
    static public void RemovePendingNotification(String id)
    {
       if ( s_kPendingNotifications.containsKey(id) )
       {
    	   s_kPendingNotifications.remove(id);
       }
    }
    
    public static PendingIntent getPendingIntentWithString(String id)
    {
		return s_kPendingNotifications.get(id);
    }
    
    /**
     * Returns the live map, so changes made by the caller affect the ids handed out by
     * ScheduleLocalNotification.
     */
    public static HashMap<String, Integer> getNotificationsIDsMap()
    {
    	return s_idToNotificationIdMap;
    }
    
    // Verify if there's an intent with the same ID or not
    public static boolean existsPendingNotificationWithID(String id)
    {  
    	Context context = s_hostActivity.getApplicationContext();
    	// Precondition: id must already be in the map, since get returns null for an unknown id
    	// and unboxing that null throws.
    	int notificationID =  s_idToNotificationIdMap.get(id);
    	Intent intent = UbiNotificationTypes.GetLocalNotificationIntent(s_hostActivity);
    	
        // With FLAG_NO_CREATE getBroadcast returns null instead of creating an intent, so this
        // only reports whether a matching intent with this request code exists; extras are not
        // part of the match.
        return (PendingIntent.getBroadcast(context, notificationID, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT) != null);
    }
       
    // Remove Notification
	public static void CancelAllScheduledLocalNotifications()
	{
		Context 		appContext = s_hostActivity.getApplicationContext();

		// Cancel all
		Intent genericNotificationIntent = UbiNotificationTypes.GetLocalNotificationIntent(s_hostActivity);
		// Request code 0 is the code the first scheduled id receives, so alarms matching that
		// generic intent are cancelled here before the tracked intents.
		PendingIntent pIntent = PendingIntent.getBroadcast(appContext, 0, genericNotificationIntent,  PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) s_hostActivity.getSystemService(Context.ALARM_SERVICE);			
		alarmManager.cancel(pIntent);	
		// The map is not emptied here, so cancelled intents stay listed until
		// RemovePendingNotification or Deinitialise removes them.
		for (PendingIntent pending : s_kPendingNotifications.values())
		{
			alarmManager.cancel(pending);
			pending.cancel();
		}
				
		NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Also dismisses this app's notifications that are already showing, not only those still
		// scheduled.
		notificationManager.cancelAll();
	}

}
