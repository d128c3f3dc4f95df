package org.calranor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.calranor.rawwar.GameActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * ADM message handler. It drops messages whose MD5 check fails, flattens the extras into a
 * JSON-like string, and forwards them as a push-notification broadcast. It also owns the static
 * ADM client used for registration.
 */
public class UbiPNAmazonIntentService extends ADMMessageHandlerBase {
    private static final String TAG = "UbiPNAmazonIntentService";
    
    private static final String INTENT_JSON_MESSAGE     = "message";
    private static final String INTENT_JSON_TIMEKEY     = "timeStamp";
    /**
     * Excluded from the checksum, along with adm_message_md5.
     */
    private static final String INTENT_JSON_CONSOLIDATION    = "collapse_key";
    
    private static final String REGISTER_ROUTE = "/register";
    private static final String UNREGISTER_ROUTE = "/unregister";
    
    /**
     * Shared statics set by InitDeviceRegistrationToServer. Unregistration does nothing until that
     * has run.
     */
    private static ADM m_amazonCM = null;
    private static String m_amazonRegistrationID = null;

    /**
     * Manifest-declared receiver that routes ADM intents to this handler class.
     */
    public static class UbiPNAmazonReceiver extends ADMMessageReceiver {

		public UbiPNAmazonReceiver() {
            super(UbiPNAmazonIntentService.class);
		}
    }

    public UbiPNAmazonIntentService() {
    	  super(UbiPNAmazonIntentService.class.getName());
    }
    
	public UbiPNAmazonIntentService(String className) {
        super(className);
    }

    @Override
    protected void onMessage(Intent intent) {
    	  UbiDebug.i(TAG,"ADM UbiPNAmazonIntentService:onMessage");
    	    
        final Bundle extras = intent.getExtras();
    	
        // Messages with a missing or mismatched checksum are dropped before any field is read.
        if (!hasMatchingMD5Checksum(extras))
        {
        	  UbiDebug.i(TAG,"ADM UbiPNAmazonIntentService:onMessage MD5 checksum verification failure. Message discarded");
        	  return;
        }

        String id = intent.getExtras().getString( "id" );
        String msg = extras.getString(INTENT_JSON_MESSAGE);
        String time_stamp = extras.getString(INTENT_JSON_TIMEKEY);
        
        // A missing message or timestamp is only logged. Processing continues with null values.
        if (msg == null || time_stamp == null)
        {
        		UbiDebug.i(TAG, "ADM SampleADMMessageHandler:onMessage Unable to extract message data."+
        				        "Make sure that INTENT_JSON_MESSAGE and INTENT_JSON_TIMEKEY values match data elements of your JSON message");
        }
    	
        String allPushData = null;
        if (extras != null) {
            
        	// Builds {"k":"v",...} from every extra, including the checksum and collapse key, in
        	// key-set order, each value as text and quoted as JSON. For example, id=7 and message=hi
        	// give {"id":"7","message":"hi"}.
        	allPushData = "{";	
            Set<String> set = extras.keySet();
            Iterator<String> iter = set.iterator();
            
            while(iter.hasNext()) {
                String key = iter.next();
                allPushData = allPushData +JSONObject.quote(key)+":"+JSONObject.quote(String.valueOf(extras.get(key)));
                if(iter.hasNext()) {
                	allPushData += ",";
                }
            }	
            allPushData+="}";	
        }
        
        Context context = getApplicationContext(); 
        //Generate a Notification
        generateNotification(context, id, msg, allPushData);
    } 

    /**
     * The caller's "id" extra arrives as timeStamp and is forwarded as "id". intentAction is set
     * to the push name so the receiver routes it to PushNotificationCallback.
     */
    private static void generateNotification(Context context, String timeStamp, String message, String allPushData) 
    {
    	  UbiDebug.i(TAG,"ADM generateNotification: "+message);
    	   
    	  Intent notificationIntent = UbiNotificationTypes.GetPushNotificationIntent(context);
    	  notificationIntent.putExtra("id", timeStamp);
          notificationIntent.putExtra("message",message);

    	  notificationIntent.putExtra("alertAction","alertAction"); 
    	
    	  notificationIntent.putExtra("intentAction", UbiNotificationTypes.GetPushNotificationIntentName( context ));

    	  notificationIntent.putExtra("pushNotificationsData",allPushData);

          // Request code 0 is shared by every call. Sending with notificationIntent as the fill-in
          // merges this call's extras at send time.
          PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
          try 
          {
              pendingIntent.send(context, 0, notificationIntent);
          } catch (PendingIntent.CanceledException e) 
          {
          	  UbiDebug.i(TAG,"ADM pendingIntent cancelled: "+e);
          }
    }
    
    /**
     * Retrieves "adm_message_md5" from the {@link Bundle} extras of the {@link Intent} received by {@link UbiPNAmazonIntentService#onMessage(Intent)},
     * generates a MD5 checksum of all the other values in the {@link Bundle} extras and then compares this checksum 
     * to the retrieved "adm_message_md5".
     * <p>
     * An unmatched checksum might indicate a security issue or data corruption.
     * @param   extras      A {@link Bundle} containing all the extras of an {@link Intent}.
     */
    private void verifyMD5Checksum(final Bundle extras) 
    {   
        if (!hasMatchingMD5Checksum(extras)) 
        {
        	  UbiDebug.i(TAG,"ADM UbiPNAmazonIntentService:onMessage MD5 checksum verification failure. Message received with errors");
        }
    }

    private boolean hasMatchingMD5Checksum(final Bundle extras) 
    {   
    	// Every extra except adm_message_md5 and collapse_key is read with getString and fed to
    	// the checksum.
    	Set<String> keys = extras.keySet();
        Map<String, String> data = new HashMap<String, String>();
        
        for (String key : keys) 
        {
            if(!key.equals("adm_message_md5") && !key.equals(UbiPNAmazonIntentService.INTENT_JSON_CONSOLIDATION))
            {
                String value = extras.getString(key);
                data.put(key, value);
            } 
        }
        UbiPNAmazonMD5ChecksumCalculator md5Calculator = new UbiPNAmazonMD5ChecksumCalculator();
        String checksum = md5Calculator.calculateChecksum(data);
        
        UbiDebug.i(TAG,"ADM UbiPNAmazonIntentService:onMessage App md5: "+checksum);
        
        String admChecksum = extras.getString("adm_message_md5");
        UbiDebug.i(TAG,"ADM UbiPNAmazonIntentService:onMessage ADM md5: "+admChecksum);
        
        // Fails when either checksum is null. Surrounding whitespace is ignored in the comparison.
        return admChecksum != null && checksum != null && admChecksum.trim().equals(checksum.trim());
    }

    @Override
    protected void onRegistrationError(String error) {
    	  UbiDebug.i(TAG,"ADM UbiPNAmazonIntentService:onRegistrationError "+error);
        // you may need to retry your registration
    }

    @Override
    protected void onRegistered(String registrationId) {
    	   
    		UbiDebug.i(TAG,"ADM UbiPNAmazonIntentService:onRegistered");
    		UbiDebug.i(TAG,"ADM "+registrationId);
    	   
        // GameActivity.m_gameActivity must be set before ADM reports a registration.
        final String currentVersion = GameActivity.GetPackageVersionName();
        
        UbiDebug.i(TAG, "Device registered, registration ID = " + registrationId + " version: " + currentVersion);
        
	     // The id is stored with the version name so that getRegistrationId can discard it after
	     // an update.
	     UbiNotification.storePushNotificationInfo(registrationId, currentVersion);
    }
    
    @Override
    protected void onUnregistered(String registrationId) 
    {
    	  UbiDebug.i(TAG,"ADM UbiPNAmazonIntentService:onUnregistered");
        //you may need to retry your unregistration 
    }
    
    /**
	 * Sends a HTTP GET request
	 * @param context the application's context
	 * @param httpRequest to be completed
	 */
	private static void sendHttpRequest(final Context context, final String httpRequest) 
	{
		UbiDebug.i(TAG, "ADM Sending http request "+httpRequest);

		// Runs on an AsyncTask background thread. The body is only logged, errors are only logged,
		// and the connection is always disconnected.
		new AsyncTask<Void,Void,Void>()
		{
			@Override
			protected Void doInBackground(Void... params) 
			{
				HttpURLConnection connection = null;
				try
				{
					URL url = new URL(httpRequest);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					// A timeout of 0 means the connect and read never time out.
					connection.setConnectTimeout(0);
					connection.setReadTimeout(0);
					connection.connect();

					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					StringBuilder result = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) 
					{
					    result.append(line).append('\n');
					}

					reader.close();

					UbiDebug.i(TAG, "ADM "+result.toString());
				}
				catch (MalformedURLException e) 
				{
					UbiDebug.i(TAG, "ADM "+e.getMessage());
				}
				catch (ProtocolException e) 
				{
					UbiDebug.i(TAG, "ADM "+e.getMessage());
				} 
				catch (IOException e) 
				{
					UbiDebug.i(TAG, "ADM "+e.getMessage());
				}
				finally
				{
					if (connection!=null)
						connection.disconnect();
				}
				return null;
			}
		}
		.execute();
	}
	
	/**
	 * It will send a http request to our server to register the device.
	 * @param context application's context
	 * @param registrationID the id to be registered
	 */
	public static void registerAppInstance(final Context context, final String registrationID) 
	{	
		UbiDebug.i(TAG, "ADM Sending registration id to 3rd party server "+registrationID);
		
		final String serverUrl = UbiNotificationTypes.GetServerURL();
		
		UbiDebug.i(TAG,"ADM "+serverUrl);
		
		// Base B and id abc give B/register?device=abc. The id is appended as given.
		String fullUrl = serverUrl+REGISTER_ROUTE+"?device="+registrationID;
		sendHttpRequest(context,fullUrl);
	}
	
	/**
	 * It will send a http request to our server to unregister the device.
	 * @param context the application's context
	 * @param registrationID the id to be unregistered
	 */
	public static void unregisterAppInstance(final Context context, final String registrationID) 
	{
		UbiDebug.i(TAG, "ADM Sending unregistration id to 3rd party server "+registrationID);
		
		final String serverUrl = UbiNotificationTypes.GetServerURL();
		
		UbiDebug.i(TAG,"ADM "+serverUrl);
		
		String fullUrl = serverUrl+UNREGISTER_ROUTE+"?device="+registrationID;
		sendHttpRequest(context,fullUrl);
	}
	
	/**
     * Returns the stored registration ID, if there is one.
     * <p>
     * If result is empty, the registration ID is missing or the app has been updated and should be
     * registered again.
     *
     * @param context
     *            application's context.
     * @return registration ID, or empty string if there is no usable registration ID.
     */
    private static String getRegistrationId(Context context, String regID, String regLastVersion) {
        final String registrationId;

        if (regID.isEmpty()) {
        	   UbiDebug.i(TAG, "Registration not found.");
            registrationId = "";
        } else {
            // check if app was updated; if so, we must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            final String currentVersion = GameActivity.GetPackageVersionName();
            // Version names are compared as exact strings. Any difference, even a downgrade,
            // discards the stored id, and a non-empty regID requires a non-null regLastVersion.
            if (regLastVersion.compareTo(currentVersion)!=0) {
            		UbiDebug.i(TAG, "App version changed.");
                registrationId = "";
            }
            else
            	registrationId = regID;
        }
        return registrationId;
    }
    
    public static void InitDeviceRegistrationToServer(final Activity activity, final String regID, final String regLastVersion)
    {
    		m_amazonCM = new ADM(activity);
    		// The locally checked id is kept in the static field but does not affect whether
    		// registration starts.
    		m_amazonRegistrationID = UbiPNAmazonIntentService.getRegistrationId(activity, regID, regLastVersion);
    	
	    	// Registration starts only on devices that support ADM and have no ADM registration
	    	// yet. The result arrives later through onRegistered or onRegistrationError.
	    	if (m_amazonCM.isSupported() && m_amazonCM.getRegistrationId()==null)
	    		m_amazonCM.startRegister();
    }
    
    public static void InitDeviceUnregistrationToServer(final Activity activity)
    {
	   	 //Allows the app to initiate unregistration
	    	if (m_amazonCM!=null && m_amazonCM.isSupported()) 
	    	{
	        // Unregistration starts only when ADM still holds a registration id.
	        if (m_amazonCM.getRegistrationId()!=null)
	        	m_amazonCM.startUnregister();
	    	}
    }
}
