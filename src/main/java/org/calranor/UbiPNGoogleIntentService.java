/*
 * Receives push messages on the service's worker thread, packs all their extras into one JSON
 * object string, and rebroadcasts the id, message and that string through a one-shot PendingIntent
 * whose target comes from UbiNotificationTypes. Static helpers register the device with
 * GoogleCloudMessaging on an AsyncTask started from the UI thread, then store the new registration
 * ID with the package version through UbiNotification. The registration state lives in static
 * fields shared by every call. InitDeviceRegistrationToServer sets the GCM client and the sender
 * ID from resources before it starts the background registration. The server helpers post a regId
 * form body and retry with exponential backoff.
 */
package org.calranor;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calranor.battleofheroes.R;
import com.calranor.rawwar.GameActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class UbiPNGoogleIntentService extends IntentService
{
    
    //#region static members
    
    //###########################################################################################
    // Static members
    //###########################################################################################

    // Tag used on log messages.
    private static final String         TAG = "UbiPNGoogleIntentService";
    
    /**
     * Set on the UI thread when a registration task is created and cleared in its onPostExecute,
     * so it is non-null while a task started by registerInBackground has not finished.
     */
    static AsyncTask<Void, Void, Void>  m_PNRegisterToServerTask                = null;
    
    /**
     * GCM client shared by the registration task; the task creates it lazily if
     * InitDeviceRegistrationToServer has not set it.
     */
    static GoogleCloudMessaging         m_googleCM                              = null;
    /**
     * Sender ID given to register(); set from the constructor argument or overwritten from the
     * app_id string resource.
     */
    static String                       m_googleAPIAppID                        = null;
    /**
     * Base address that "/register" and "/unregister" are appended to when building the POST
     * endpoints.
     */
    static private String                m_googleAPIServerURL                    = null;
    
    /**
     * Holds first the stored ID accepted by getRegistrationId, then the ID returned by a
     * successful register() call.
     */
    static String                       m_googleRegistrationID                  = null;
    
    /**
     * Attempts made by registerDeviceToServer; sleeps happen only between attempts, so at most
     * four.
     */
    private static final int MAX_ATTEMPTS = 5;
    /**
     * Base retry delay; jitter of 0 to 999 ms is added once and the sum doubles after each
     * failure, e.g. jitter 500 gives sleeps of 2500, 5000, 10000 and 20000 ms.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();
    
    //#endregion
    
    //#region Public functions
    
    //--------------------------------------------------------------------------
    // Public Member Functions
    //--------------------------------------------------------------------------
    public UbiPNGoogleIntentService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }
    
    /**
     * Uses the sender ID both as the worker thread name and as the static sender ID, which later
     * registrations read until InitDeviceRegistrationToServer replaces it.
     */
    public UbiPNGoogleIntentService(String sSenderID)
    {
        super(sSenderID);
        
        UbiDebug.i(TAG, "GCM: UbiPNGoogleIntentService constructor");
        
        m_googleAPIAppID = sSenderID;
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // IntentService calls this on its single worker thread, one queued intent at a time.
        UbiDebug.i(TAG, "GCM: UbiPNGoogleIntentService onHandleIntent");
        Bundle extras = intent.getExtras();
        
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Intents without extras produce no broadcast, but they still reach the wake lock release
        // below.
        if ( extras != null && !extras.isEmpty() )
        {
            // Only MESSAGE_TYPE_MESSAGE leads to a broadcast; send errors, deletions and unknown
            // types fall through to the release.
            if ( GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) )
            {
                // Send errors are ignored.
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
            {
                // Deleted messages are ignored.
            }
            else if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) )
            {
                // Post notification of received message.
                UbiDebug.i(TAG, "GCM Received message: " + intent.getExtras().toString());
                // Either value is null when the push lacks that key, and generateNotification
                // passes it on as is.
                String sID = intent.getExtras().getString("id");
                String sMessage = intent.getExtras().getString("message");

                // Packs all push notification data into one JSON-like string:
                // {"key1":"value1","key2":"value2",...}
                String sJSONData = null;
                if(intent.getExtras() != null)
                {
                    sJSONData = "{";
                    Set<String> keys = extras.keySet();
                    Iterator<String> keyIt = keys.iterator();
                    while (keyIt.hasNext())
                    {
                        String key = keyIt.next();
                        // Every key is included, including id and message, each value as text and
                        // quoted as JSON. For example, extras id=7 and message=hi give
                        // {"id":"7","message":"hi"}, in the bundle's iteration order.
                        sJSONData += JSONObject.quote(key) + ":" + JSONObject.quote(String.valueOf(extras.get(key)));
                        // A separator goes only between entries, so the result has no trailing
                        // comma.
                        if (keyIt.hasNext())
                        {
                            sJSONData += ",";
                        }
                    }
                    sJSONData += "}";
                }
                
                // Runs synchronously on the worker thread, so the broadcast is sent before the
                // wake lock is released.
                generateNotification(this, sID, sMessage, sJSONData);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    /**
     * Returns sRegID only when it is non-empty and sRegLastVersion matches the current package
     * version name; otherwise returns "". Both strings must be non-null, since isEmpty and
     * compareTo are called on them. For example, an ID stored with "1.2" and read while the
     * current version is "1.3" gives "".
     */
    static private String getRegistrationId(Context context, String sRegID, String sRegLastVersion)
    {
        String registrationId = sRegID;
        if (registrationId.isEmpty()) {
            UbiDebug.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new app version.
        String currentVersion = GameActivity.GetPackageVersionName();
        // compareTo is 0 only for equal strings, so any difference in the version text rejects the
        // ID.
        if (sRegLastVersion.compareTo(currentVersion) != 0) {
            UbiDebug.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    
    /**
     * Posts task creation to the UI thread through runOnUiThread; register() is a blocking network
     * call, so it runs in doInBackground.
     */
    private static void registerInBackground(final Activity activity)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Each call replaces the static reference with a new task.
                m_PNRegisterToServerTask = new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        try
                        {
                            if(m_googleCM == null)
                                m_googleCM = GoogleCloudMessaging.getInstance(activity);
                            
                            // If register throws, the assignment does not happen and the previous
                            // ID stays in the field.
                            m_googleRegistrationID = m_googleCM.register(m_googleAPIAppID);

                            // The ID is stored with the version it was obtained under, so that
                            // getRegistrationId can reject it after an app update.
                            String sVersion = GameActivity.GetPackageVersionName();
                            
                            UbiDebug.i(TAG, "Device registered, registration ID = " + m_googleRegistrationID + " version: " + sVersion);
                            
                            // Store the ID and version
                            UbiNotification.storePushNotificationInfo(m_googleRegistrationID, sVersion);
                        }
                        catch (IOException e)
                        {
                            UbiDebug.i(TAG, "GCM registering failed.");
                        }
                        return null;
                    }
                    
                    @Override
                    protected void onPostExecute(Void msg)
                    {
                        // Runs on the UI thread after doInBackground returns, whether registration
                        // succeeded or only logged an IOException.
                        m_PNRegisterToServerTask = null;
                    }
                };
                m_PNRegisterToServerTask.execute(new Void[]{ null, null, null });
            }
        });
    }
    
    //#endregion

    public static void InitDeviceRegistrationToServer(final Activity activity, String sRegID, String sRegLastVersion)
    {
        // Init the GCM Context
        m_googleCM = GoogleCloudMessaging.getInstance(activity);
        // Keeps the stored ID only if it is still valid for the current version; otherwise the
        // field becomes "".
        m_googleRegistrationID = getRegistrationId(activity, sRegID, sRegLastVersion);
        
        // Register the Device on Server to be notified on Push Notifications
        m_googleAPIAppID = activity.getResources().getString(R.string.app_id);
        
        // Registration starts whether or not the stored ID was accepted; a successful register()
        // overwrites the value set above.
        registerInBackground(activity);
    }

    /**
     * Builds the broadcast intent from UbiNotificationTypes, attaches the push fields as extras
     * and fires it once through a PendingIntent.
     */
    private static void generateNotification(Context context, String id, String sMessage, String sJSONData)
    {
        Intent notificationIntent = UbiNotificationTypes.GetPushNotificationIntent(context);
        
        // Pass the received ID and message to the receiver
        notificationIntent.putExtra("id", id);
        notificationIntent.putExtra("message", sMessage);
       
        // The alertAction extra always carries the literal text "alertAction".
        notificationIntent.putExtra("alertAction", "alertAction");
        
        String sIntentAction = UbiNotificationTypes.GetPushNotificationIntentName(context);
        // The intentAction extra carries the action name resolved by UbiNotificationTypes for this
        // context.
        notificationIntent.putExtra("intentAction", sIntentAction);
        
        // All push notification data as one string like:
        // {"key1":"value1","key2":"value2",...}
        notificationIntent.putExtra("pushNotificationsData", sJSONData);
        
        // Send it as broadcast
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        // FLAG_ONE_SHOT allows the PendingIntent to be sent once; request code 0 is used both when
        // creating it and when sending it.
        try
        {
            // notificationIntent is passed again as the fill-in intent for the one-shot broadcast.
            pIntent.send(context, 0, notificationIntent);
        }
        catch (PendingIntent.CanceledException e)
        {
            // A cancelled PendingIntent is only logged, and that push is not delivered again.
            UbiDebug.i(TAG, "GCM pendingIntent cancelled: " + e);
        }
    }
    
    /**
     * Register this account/device pair within the server.
     *
     * @return whether the registration succeeded or not.
     */
    static private boolean registerDeviceToServer(Context context, final String sRegID)
    {
        // Tries up to MAX_ATTEMPTS POSTs to m_googleAPIServerURL + "/register"; returns true on
        // the first HTTP 200, and false after all attempts fail or when a sleep is interrupted.
        UbiDebug.i(TAG, "GCM registering device (regId = " + sRegID + ")");
        String serverUrl = m_googleAPIServerURL + "/register";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", sRegID);
        // Jitter is drawn once per call, so every retry in this call doubles the same starting
        // delay.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // Retry a couple of times in case the server is down.
        for (int i = 1; i <= MAX_ATTEMPTS; i++)
        {
            UbiDebug.i(TAG, "GCM Registering Device to Server Attempt #" + i + " to register");
            try
            {
                UbiDebug.i(TAG, "GCM Trying (attempt " + i + "/" + MAX_ATTEMPTS +
                        ") to register device on Server.");
                postToServer(serverUrl, params);
                // Reached only when postToServer returned without an IOException, meaning the
                // server answered HTTP 200.
                GCMRegistrar.setRegisteredOnServer(context, true);
                
                UbiDebug.i(TAG, "GCM From Server: successfully added device!");
                
                return true;
            }
            catch (IOException e)
            {
                UbiDebug.i(TAG, "GCM Failed to register on attempt " + i + " : " + e.getMessage());
                // No sleep follows the final failure; the loop ends and the method reports false.
                if (i == MAX_ATTEMPTS)
                {
                    // This is the last attempt: break the loop
                    break;
                }
                try
                {
                    UbiDebug.i(TAG, "GCM Sleeping for " + backoff + " ms before retry");
                    // Blocks the calling thread, so this method must not run on the UI thread.
                    Thread.sleep(backoff);
                }
                catch (InterruptedException e1)
                {
                    UbiDebug.i(TAG, "GCM Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag so the caller can still see the interruption,
                    // then gives up on the remaining attempts.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        // Not possible to register!
        UbiDebug.i(TAG, "GCM Could not register device on Demo Server after " + MAX_ATTEMPTS +
                " attempts.");
        
        return false;
    }
    
    /**
     * Un-register this account/device pair within the server.
     */
    private static void unregisterDeviceFromServer(Context context, final String sRegID)
    {
        // Makes a single POST to the "/unregister" endpoint; on failure it only logs, and the
        // registered flag stays unchanged.
        UbiDebug.i(TAG, "GCM unregistering device (regId = " + sRegID + ")");
        String serverUrl = m_googleAPIServerURL + "/unregister";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", sRegID);
        try
        {
            postToServer(serverUrl, params);
            // The registered flag is cleared only after the server answered HTTP 200.
            GCMRegistrar.setRegisteredOnServer(context, false);
            UbiDebug.i(TAG, "GCM From Server: successfully removed device!");

        } catch (IOException e)
        {
            UbiDebug.i(TAG, "GCM Could not unregister device on Server: " + e.getMessage());
        }
    }
    
    /**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params request parameters.
     *
     * @throws IOException propagated from POST.
     */
    private static void postToServer(String endpoint, Map<String, String> params) throws IOException
    {
        // Throws IOException for connection errors and for any status other than 200, which is
        // what drives the retry loop in registerDeviceToServer.
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // A malformed endpoint becomes an unchecked IllegalArgumentException, which the
            // IOException handlers in the callers do not catch.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Joins entries as key=value separated by '&', in map iteration order, e.g. regId=abc
            // gives "regId=abc".
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();

        Log.v(TAG, "Posting '" + body + "' to " + url);
        
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The fixed streaming length must equal the bytes written below, so it is taken from
            // the same array.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // The connection is released in finally, so this also happens when writing or reading
            // the response throws.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
