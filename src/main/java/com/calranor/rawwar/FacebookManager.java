/*
 * Connects a native game layer to the Facebook Android SDK. Native code calls static methods to
 * log in and out, fetch the user, likes and friends, open the feed, invite and like-page dialogs,
 * and log purchases. Results reach native code through sendResponse, which packs a method name and
 * a string payload into a JSONObject and posts it to a Handler that calls the native
 * facebookResponse. initFb must run before anything else, because it creates the shared
 * UiLifecycleHelper and that Handler. The activity's lifecycle and activity-result events are
 * forwarded into the instance methods, and dialogs and request tasks are started on the UI thread
 * through runOnUiThread.
 */
package com.calranor.rawwar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

	/**
	 * Tag used by Debug and PaymentEvent; the lifecycle logs use the tag "hash" instead.
	 */
	static final String TAG = "BoH";


	/**
	 * When true, Debug writes its message at info level; when false, Debug output is dropped.
	 */
	private static boolean debugFacebook = true;
	
	public static void Debug(String message)
	{
		if(debugFacebook)
			Log.i(TAG, message);
	}

	/**
	 * Set by initFb. onResume, onPause, onActivityResult, onDestroy and PaymentEvent all
	 * dereference it, so calling them before initFb throws NullPointerException.
	 */
	public static UiLifecycleHelper uiHelper = null;
	/**
	 * Creates the instance on first use. onDestroy resets the field to null, so the next call
	 * after a destroy builds a fresh instance.
	 */
	public static FacebookManager getInstance() {
		if (FacebookManagerInstance == null) {
			FacebookManagerInstance = new FacebookManager();
		}
		return FacebookManagerInstance;
	}
	public static FacebookManager FacebookManagerInstance =  null;


	/**
	 * Created in initFb with no explicit Looper, so it is bound to the thread that ran initFb.
	 * facebookResponse therefore always runs on that thread, whatever thread called sendResponse.
	 */
	private static Handler sMessageHandler = null;
	

	/**
	 * Registers m_facebookSessionDelegate with the helper, so every session state change is
	 * forwarded to native code through sendResponse.
	 */
	public void initFb(Bundle savedInstanceState) {
		uiHelper = new UiLifecycleHelper(GameActivity.m_gameActivity, m_facebookSessionDelegate);
		uiHelper.onCreate(savedInstanceState);
		sMessageHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{	
				try{
					// msg.obj is the JSONObject built by sendResponse, which always puts both
					// keys, so get does not throw for messages posted that way.
					JSONObject jData = (JSONObject)msg.obj;
					facebookResponse(jData.get("method").toString(), jData.get("params").toString()); 
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		};  
	}



	//FACEBOOK DIALOG ANSWER
	static public native void facebookResponse(String method_name, String param);





	private static final List<String> READ_PERMISSIONS = Arrays.asList("email", "user_friends");

	private static final List<String> WRITE_PERMISSIONS = Arrays.asList("publish_stream", "publish_actions");


	/**
	 * Runs on each session state change. isClosed and isOpened cannot both be true, so each call
	 * sends at most one response: the access token when the session is open, an empty string when
	 * it is closed.
	 */
	public static Session.StatusCallback m_facebookSessionDelegate = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{

			if (session.isClosed())
			{
				Debug("Facebook status closed");
				FacebookManager.sendResponse("FBSessionStateClosed", "");
			}
			if (session.isOpened())
			{
				Debug("Facebook status open");
				FacebookManager.sendResponse("FBSessionStateOpen", session.getAccessToken());
			}
		}
	};


	/**
	 * handleMessage never reads m.what. If initFb has not run, sMessageHandler is null. The
	 * resulting exception is caught and printed, and the response is lost.
	 */
	public static void sendResponse(String method, String params){
		JSONObject jData = new JSONObject();
		try
		{
			jData.put("method", method);
			jData.put("params", params);
			Message m = new Message();
			m.what = 9;
			m.obj = jData;
			sMessageHandler.sendMessage(m);
		} catch(Exception e)
		{
			e.printStackTrace();
		}



	}
	/**
	 * Passed to uiHelper.onActivityResult to receive results of native share dialogs. Both
	 * branches only log; nothing is sent to native code.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {

		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			Log.d("hash", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			Log.d("hash", "Success!");
		}
	};


	public void onResume(){
		Context context = GameActivity.m_gameActivity.getApplicationContext();
		AppEventsLogger.activateApp(context);
		Log.i("hash", "onResume");
		uiHelper.onResume();
	}



	/**
	 * When there is no active session, neither the session nor uiHelper receives the result, so
	 * dialogCallback is not invoked either.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Session session = Session.getActiveSession();
		Debug("Facebook: onActivityResult - session: " + session);
		if (session != null)
		{
			session.onActivityResult(GameActivity.m_gameActivity, requestCode, resultCode,data);

			uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
		}
		Log.i("hash", "onActivityResult");

	}


	public void onPause(){
		uiHelper.onPause();
		Log.i("hash", "onPause");
		Context context = GameActivity.m_gameActivity.getApplicationContext();
		AppEventsLogger.deactivateApp(context);
		
	}

	/**
	 * Clears the singleton so getInstance creates a new one. The static uiHelper keeps pointing at
	 * the destroyed helper until initFb runs again.
	 */
	public void onDestroy(){
		uiHelper.onDestroy();
		FacebookManagerInstance=null;
		Log.i("hash", "onDestroy");
		
	}

	/**
	 * Reuses the active session unless there is none or its last login failed; in either case a
	 * new Session replaces it. The session is opened only when it is not already open, so calling
	 * this while logged in sends no response. allowUI is passed straight to openActiveSession.
	 */
	public static void LogIn(boolean allowUI)
	{
		Session session = Session.getActiveSession();
		if (session == null || session.getState() == SessionState.CLOSED_LOGIN_FAILED)
		{
			Debug("Facebook: LogIn - GetActiveSession returned null");
			session = new Session(GameActivity.m_gameActivity);
		}

		Session.setActiveSession(session);

		if (!session.isOpened()) {
			Debug("Facebook: LogIn - open active session!!");
			Session.openActiveSession(GameActivity.m_gameActivity, allowUI, READ_PERMISSIONS, m_facebookSessionDelegate);
		}		
	}

	/**
	 * Asks the active session for the same read permissions used at login. The request is posted
	 * to the UI thread.
	 */
	private static void requestPermissions(){
		
		GameActivity.m_gameActivity.runOnUiThread(new Runnable() { public void run() {
			Session.getActiveSession().requestNewReadPermissions(new Session.NewPermissionsRequest(GameActivity.m_gameActivity, READ_PERMISSIONS));	
		}
		});
		
		
	}
	/**
	 * Closes the session and clears its stored token, then unsets the active session. The next
	 * LogIn call therefore builds a new Session.
	 */
	public static void LogOut()
	{
		Session session = Session.getActiveSession();
		if (session == null)
		{
			Debug("Facebook: No active session to logout from");
		}
		else
		{
			session.closeAndClearTokenInformation();
			Session.setActiveSession(null);
		}
	}
	
	/**
	 * Returns 1 for an open active session and 0 otherwise, including when there is no session.
	 */
	public static int isLoggedIn()
	{
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			return 1;
		}else{
			return 0;
		}
	}



	/**
	 * parameters must be a JSON object with all five keys. A missing key makes getString throw;
	 * the exception is caught, so no dialog is shown and no response is sent. Without an active
	 * session, nothing happens.
	 */
	public static void PublishFeed(String parameters)
	{
		Debug("Facebook: Publish post");

		Session session = Session.getActiveSession();
		if (session != null)
		{
			final Bundle params = new Bundle();

			try
			{
				JSONObject json = new JSONObject(parameters);
				params.putString("name", json.getString("name"));
				params.putString("caption", json.getString("caption"));
				params.putString("description", json.getString("description"));
				params.putString("picture", json.getString("picture"));
				params.putString("link", json.getString("link"));


				GameActivity.m_gameActivity.runOnUiThread(new Runnable() { public void run() {
					WebDialog dialog = (new WebDialog.FeedDialogBuilder(GameActivity.m_gameActivity, Session.getActiveSession(), params))
							.setOnCompleteListener(new WebDialog.OnCompleteListener() {
								@Override
								public void onComplete(Bundle values, FacebookException error) {
									// The possible responses are "Ok" when a post id comes back,
									// "Cancel" for a dismissal or a cancel exception, and "Error"
									// for any other failure.
									if (error == null) {
										// A post id means the story was published
										final String postId = values.getString("post_id");
										if (postId != null) {
											sendResponse("FBPublishFeed", "Ok");
										} else {
											sendResponse("FBPublishFeed", "Cancel");
											// User clicked the Cancel button
										}
									} else if (error instanceof FacebookOperationCanceledException) {
										sendResponse("FBPublishFeed", "Cancel");
										// User cancelled the dialog
									} else {
										sendResponse("FBPublishFeed", "Error");
										// Failed to publish
									}
								}

							})
							.build();

					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					dialog.show();
				}
				});
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}



	/**
	 * Sends FBUserInfo only when a user object comes back. A failed request or a JSONException
	 * produces no response.
	 */
	public static void RequestUserInfo()
	{
		Request userRequest = Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user != null)
				{
					try
					{    
						JSONObject jsonUser = user.getInnerJSONObject();
						// Adds the access token to the user's own JSON, so the payload carries
						// both the profile fields and the token.
						jsonUser.put("token", Session.getActiveSession().getAccessToken());
						sendResponse("FBUserInfo", jsonUser.toString());
						return;
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});                
		Bundle params = userRequest.getParameters();

		// Limits the fetched fields. The payload then holds keys such as id, name and email, plus
		// the added token.
		params.putString("fields", "age_range,gender,email,name,id");
		final RequestAsyncTask task = new RequestAsyncTask(userRequest);  


		GameActivity.m_gameActivity.runOnUiThread(new Runnable() { public void run() {      
			task.execute();
		}
		});       
	}

	/**
	 * On success, sends the raw graph JSON for me/likes. Errors are dropped without a response.
	 */
	public static void RequestLikes()
	{
		Request.Callback callback = new Request.Callback() {
			@Override
			public void onCompleted(Response response)
			{
				if (response.getError() == null) 
				{
					sendResponse("FBRequestLikes", response.getGraphObject().getInnerJSONObject().toString());
					return;
				}
			}
		};                


		Request requestLikes = new Request( Session.getActiveSession(), "me/likes/", null, HttpMethod.GET, callback);
		final RequestAsyncTask task = new RequestAsyncTask(requestLikes);


		GameActivity.m_gameActivity.runOnUiThread(new Runnable() { public void run() 
		{      
			task.execute();
		}});    		
	}

	/**
	 * Shows the page inside an alert dialog. shouldOverrideUrlLoading loads each link in the same
	 * WebView and returns true, so navigation stays in the dialog. Only the Close button sends
	 * FBLikePage.
	 */
	public static void OpenLikePage(String url)
	{
		final String f_url = url;
		GameActivity.m_gameActivity.runOnUiThread(new Runnable() { public void run() 
		{  

			AlertDialog.Builder alert = Utils.getAlertDialogBuilder(GameActivity.m_gameActivity);

			alert.setTitle("Battle of Heroes");

			WebView wv = new WebView(GameActivity.m_gameActivity);

			wv.loadUrl(f_url);

			wv.setWebViewClient(new WebViewClient(){
				@Override

				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);

					return true;
				} 
			});
			alert.setView(wv);

			alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) 
				{
					dialog.dismiss();
					sendResponse("FBLikePage", "Close");
				}
			});
			alert.show();

		}
		}); 
	}
	
	


	/**
	 * The response is "Ok" only when the dialog returns a request id. Errors, cancels and an empty
	 * result all send "Cancelled".
	 */
	public static void OpenInviteDialog(String title, String msg)
	{        
		final Bundle params = new Bundle();

		params.putString("title", title);
		params.putString("message", msg);

		GameActivity.m_gameActivity.runOnUiThread(new Runnable() { public void run() {
			// Show facebook invite dialog
			WebDialog dialog = (new WebDialog.RequestsDialogBuilder(GameActivity.m_gameActivity, Session.getActiveSession(), params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() 
					{
						@Override
						public void onComplete(Bundle values, FacebookException error) 
						{
							if (error != null) 
							{
								if (error instanceof FacebookOperationCanceledException) 
								{
									// User pressed cancel
									sendResponse("FBInviteFriends", "Cancelled");
								} 
								else 
								{
									//error
									sendResponse("FBInviteFriends", "Cancelled");
								}
							} 
							else
							{
								final String requestId = values.getString("request");
								if (requestId != null) 
								{
									//Request Ok
									sendResponse("FBInviteFriends", "Ok");
								}
								else 
								{
									// User pressed cancel
									sendResponse("FBInviteFriends", "Cancelled");
								}
							}   
						}
					})
					.build();


			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.show();
		}});
	}



	/**
	 * Asks for each friend's name and installed flag. The full graph JSON is sent as
	 * FBRequestFriends; errors are dropped.
	 */
	public static void RequestFriends()
	{
		Bundle params = new Bundle();
		params.putString("fields", "installed,name");
		Request.Callback callback = new Request.Callback() {
			@Override
			public void onCompleted(Response response)
			{
				if (response.getError() == null) 
				{
					sendResponse("FBRequestFriends", response.getGraphObject().getInnerJSONObject().toString());
					return;
				}
			}
		};                


		Request requestFriends = new Request( Session.getActiveSession(), "/me/friends", params, HttpMethod.GET, callback);
		final RequestAsyncTask task = new RequestAsyncTask(requestFriends);


		GameActivity.m_gameActivity.runOnUiThread(new Runnable() { public void run() 
		{      
			task.execute();
		}});    		
	}



	/**
	 * The float is widened to double before BigDecimal.valueOf, so 0.99f is logged as
	 * 0.9900000095367432. A currency string that Currency.getInstance rejects throws an exception,
	 * which is swallowed without any log.
	 */
	public static void PaymentEvent(float quantity, String currency)
	{        
		AppEventsLogger logger = uiHelper.getAppEventsLogger();
		Log.d("BoH", "Purchasing for a quantity of "+currency+quantity);
		try
		{	
			logger.logPurchase( BigDecimal.valueOf(quantity), Currency.getInstance( currency ) );
		} 
		catch(Exception e){}

	}



	/**
	 * True only when an active session exists and its granted permissions include publish_actions.
	 */
	private static boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains("publish_actions");
	}

	/**
	 * Returns false and shows a short toast when the device reports no active network.
	 */
	private boolean isNetworkConnected() {
	  ConnectivityManager cm = (ConnectivityManager) GameActivity.m_gameActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	  NetworkInfo ni = cm.getActiveNetworkInfo();
	  if (ni == null) {
	     // There are no active networks.
		Toast.makeText(GameActivity.m_gameActivity.getApplicationContext(), "Network not available" , Toast.LENGTH_SHORT).show();
	     return false;
	  } else
	     return true;
	}

}
