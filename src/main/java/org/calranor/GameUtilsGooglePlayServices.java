/*
 * Bridges the game to Google Play Games services through one GameHelper held in static fields, so
 * every instance of this class shares one sign-in state and one host activity. Authenticate checks
 * that Play services are present, then SetupInternal builds the helper and its listener on the UI
 * thread, and a second posted UI task starts the connection. On sign-in success a background task
 * fetches a games-scope OAuth token and reports the outcome to GameUtils. Leaderboard and
 * achievement calls and the two games screens skip their work while the helper is null, and
 * achievement reports depend on LoadAchievements having filled the id table first.
 */
package org.calranor;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableNotifiedException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;
import com.google.gpgs.GameHelper;
import com.calranor.rawwar.GameActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;

public class GameUtilsGooglePlayServices {
	private static final String TAG = "GameUtilsGooglePlayServices";
	
    /**
     * Maps achievement id to its type and steps; LoadAchievements clears it and its listener
     * refills it, and the two report methods reject any id absent here.
     */
    private static Hashtable<String, AchievementInfo> s_achivementTypes = new Hashtable<String, AchievementInfo>();
    /**
     * Static, so the activity passed to the most recently constructed instance is the one every
     * method uses.
     */
    private static Activity s_hostActivity = null;

    
    
    /**
     * Null until SetupInternal's UI-thread task runs, and reset to null by Deinitialize and
     * Unauthenticate; GetIsAuthenticatedOnGameServices and InvalidateTokenAndResign call it
     * without a null check, so they need it set.
     */
    public static GameHelper s_gameCenter = null;
    /**
     * Kept beside the helper so Deinitialize and Unauthenticate drop both together.
     */
    private static GameHelper.GameHelperListener s_gameCenterListener = null;

	/**
	 * Only stores the activity; nothing connects until Authenticate is called.
	 */
	public GameUtilsGooglePlayServices(Activity context) {
		s_hostActivity = context;
	}

	
	/**
	 * Returns false when Play services are unavailable; otherwise the answer comes from the
	 * helper, which must already exist.
	 */
	public boolean GetIsAuthenticatedOnGameServices ()
	{
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_hostActivity);
		if (status == ConnectionResult.SUCCESS) 
		{
			return s_gameCenter.isSignedIn();
		}
		return false;
	}
	
	/**
	 * The helper is built inside a posted UI task, so s_gameCenter is still null when this
	 * returns; callers must post their own follow-up to the same UI queue, as Authenticate does,
	 * so it runs after construction.
	 */
	private void SetupInternal()
	{
		UbiDebug.i(TAG, "Google Play Services - SetupInternal");
		
		s_hostActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            	
            	UbiDebug.i(TAG, "Google Play Services - new GameHelper");
                s_gameCenter = new GameHelper(s_hostActivity, 7);                	

                // Named debug log only in debug builds.
                if (UbiConstants._DEBUG)
        		{
                    s_gameCenter.enableDebugLog(true, "GameHelper");
        		}
                
        		// The Plus options are handed to the helper here because setup, called at the end
        		// of this task, must come after them.
        		Plus.PlusOptions.Builder plusOptionsBuilder = new Plus.PlusOptions.Builder()
                .addActivityTypes("http://schemas.google.com/AddActivity");
        		Plus.PlusOptions mPlusOptions = plusOptionsBuilder.build();
        		s_gameCenter.setPlusApiOptions(mPlusOptions);
                s_gameCenter.enableDebugLog(true);
                 
            	UbiDebug.i(TAG, "Google Play Services - new GameHelper.GameHelperListener");
            	// The only route by which sign-in results reach GameUtils.
            	s_gameCenterListener = new GameHelper.GameHelperListener() {
            		
            		@Override
            		public void onSignInSucceeded() {
                    	UbiDebug.i(TAG, "Google Play Services - onSignInSucceeded");
                    	
                        // Get player profile
                        Player playerObj = Games.Players.getCurrentPlayer(s_gameCenter.getApiClient());                	
                        // Copied into finals so they can be passed into the background task as
                        // parameters.
                        final String playerID = playerObj.getPlayerId();
                        final String playerName = playerObj.getDisplayName();
                        
                		// getToken blocks on network work, so it runs off the UI thread;
                		// doInBackground returns "ok" or "fail", and onPostExecute, back on the UI
                		// thread, turns that into the login callback and the authenticated flag.
                		AsyncTask<String, String, String> getPlayerInfoTask =  new AsyncTask<String, String, String>() {
                			
                			// These shadow the outer finals; doInBackground fills them from params
                			// so onPostExecute can read them.
                			String playerID;
                			String playerName;
                			String accesstoken;
                			
                 		   @Override
                 		   protected String doInBackground(String... params) {
                 			// params is {playerID, playerName, null} from the execute call below;
                 			// the third entry is never read.
                 			playerID = params[0];
                 			playerName = params[1];
                 			
                     		   String name = Games.getCurrentAccountName(s_gameCenter.getApiClient());
                     		   UbiDebug.i(TAG, "Account name "+name);
                     		   String scope = "oauth2:https://www.googleapis.com/auth/games";
                     		   // Starts empty so the field is never null, even on the failure
                     		   // paths.
                     		   accesstoken = "";
                     		    
                     			   String returnedToken="";
                      		       
                     			   // check if this accountName is on device
            	                   if(GameUtils.checkIfAccountExists(name))
            	                   {		
            	                       // On success the token is kept in the field and "ok"
            	                       // returned; each caught exception falls through to "fail".
            	                       try {
            	                    	   returnedToken = GoogleAuthUtil.getToken(s_hostActivity, name, scope);   
            	                            
            	                    	   accesstoken = returnedToken;
            	                    	   return "ok";

            	                        } catch ( UserRecoverableNotifiedException userAuthEx ) {
            	                         } catch ( GoogleAuthException authEx ) {
            	                        	 Log.e(TAG,"Unrecoverable authentication exception: " + authEx.getMessage(), authEx);
            	                        } catch ( IOException ioEx ) {
            	                        	 Log.i(TAG, "transient error encountered: " + ioEx.getMessage());
            	                        } 
            	                        return "fail";
            	                   }
            	                   else
            	                   {
            	                     // account is not on this device, sign out
            	                     // on the UI thread, where the helper is used
            	                	   s_hostActivity.runOnUiThread(new Runnable() {
            	                		   public void run() {
            	                			   Unauthenticate();
            	                		   }
            	                	   });
            	                   }                     		   
                  			 // Reached only when the account is not on the device.
                  			 return "fail";
                 		   }

                 		   @Override
                 		   protected void onPostExecute(String msg) {

                 			   UbiDebug.i(TAG, "GAME CENTER Player Info:\n  PlayerID: "+this.playerID+"\n  PlayerName: "+this.playerName);
                 			   // Only the exact string "ok" counts as success; the player info is
                 			   // logged either way.
                 			   if(msg.equals("ok"))
                 			   {
                				GameUtils.onLoginStatus(true, this.playerID, this.playerName, this.accesstoken, 0);
                				GameUtils.s_bIsAuthenticatedOnGameServices=true;
                			   }
                			else  // not Ok
                			{
                   				// Failures from this task report status 0, unlike Authenticate,
                   				// which passes the Play-services error code.
                   				GameUtils.onLoginStatus(false, "", "", "", 0);
                   				GameUtils.s_bIsAuthenticatedOnGameServices=false;
                			}

                 		   }
                 		  }; // end of async task  
                 		  

                 		  // The null third entry fills the task's parameter array but is never
                 		  // used.
                 		  String[] tokenparams = { playerID, playerName, null };
                 		  getPlayerInfoTask.execute( tokenparams );
                     }
                    
                     
                     @Override
                     public void onSignInFailed() {
                     	UbiDebug.i(TAG, "Google Play Services - onSignInFailed");
                     	
                     	GameUtils.onLoginStatus(false, "", "", "", 0);
                    	GameUtils.s_bIsAuthenticatedOnGameServices=false;
                     }
                 }; // end GameHelperListener
            	

            	UbiDebug.i(TAG, "Google Play Services - s_gameCenter.setup");
                // Registers the listener only; the connection begins when onStart is called, which
                // Authenticate posts after this task.
                s_gameCenter.setup(s_gameCenterListener);      
            }//end run
            
        }); // end runOnUiThread
	} // end SetupInternal

	/**
	 * Stops the helper before dropping it; a later Authenticate builds a new one. A second call
	 * does nothing because of the null check.
	 */
	public void Deinitialize() {
		if(s_gameCenter != null)
		{
			s_gameCenter.onStop();
			s_gameCenter = null;
			s_gameCenterListener = null;
		}
	}
	
	
	/**
	 * Three outcomes: Play services missing reports failure with the availability status code; a
	 * helper already signed in or mid-connection just repeats the success callback; otherwise a
	 * new helper is built and started.
	 */
	public void Authenticate() {
		UbiDebug.i(TAG, "Google Play Services - Authenticate");
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_hostActivity);
		if (status == ConnectionResult.SUCCESS) 
		{
			// Connecting also counts, so calling again during a pending sign-in does not build a
			// second helper.
			if(s_gameCenter != null && (s_gameCenter.isSignedIn() || s_gameCenter.isConnecting()))
			{
				// Already Authenticated, push the login callback
				GameUtils.onLoginSucceed();
			}
			else
			{
                // Setup Game Center
        		SetupInternal();
        		
				// Posted after SetupInternal's task on the same UI queue, so the helper exists
				// when this runs; the null check covers a Deinitialize or Unauthenticate in
				// between.
				s_hostActivity.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
			            //  Create and connect the GameHelper
		                if (s_gameCenter!=null)
		                {
			            	UbiDebug.i(TAG, "Google Play Services - s_gameCenter.onStart");
		                    s_gameCenter.onStart(s_hostActivity);	
		                }
		            }
		        });	
			}
		}
		else
		{
			UbiDebug.i(TAG, "Google Play Services Not available - Error : "+GooglePlayServicesUtil.getErrorString(status));
			// The raw non-SUCCESS status from isGooglePlayServicesAvailable goes to the caller as
			// the last argument.
			GameUtils.onLoginStatus(false, "", "", "" , status);
		}
	}

	/**
	 * Signs out only if a helper exists, but always drops it and the listener and always reports a
	 * failed login status.
	 */
	public void Unauthenticate() {
		UbiDebug.i(TAG, "Google Play Services - Unauthenticate");
    	
		if(s_gameCenter != null)
		{
			s_gameCenter.signOut();
		}
		s_gameCenterListener = null;
		s_gameCenter = null;
		
		GameUtils.s_bIsAuthenticatedOnGameServices=false;
		GameUtils.onLoginStatus(false, "", "", "", 0);
	}
		
	/**
	 * Needs a live helper and runs the blocking getToken on the calling thread. Invalidating the
	 * cached token makes the next getToken fetch a fresh one; then it signs out and starts a
	 * user-initiated sign-in. If getToken throws, the error is logged (or swallowed for
	 * UserRecoverableNotifiedException) and neither sign-out nor sign-in happens.
	 */
	public void InvalidateTokenAndResign() {
		// Retrieve the token the same way as at sign-in so it can be invalidated
 		   String name = Games.getCurrentAccountName(s_gameCenter.getApiClient());

 		   // Same scope as at sign-in, so getToken returns the token that sign-in cached.
 		   String scope = "oauth2:https://www.googleapis.com/auth/games";
   		    
 			   String returnedToken="";
 
   	            try {
   	            	
   	            	returnedToken = GoogleAuthUtil.getToken(s_hostActivity, name, scope);   
   	                            
   	            	//Use this to invalidate the token:
					GoogleAuthUtil.invalidateToken(s_hostActivity, returnedToken);

   	                // Now Sign Off
   	                s_gameCenter.signOut();
   	                
   	             // Now Sign In
   	             s_gameCenter.beginUserInitiatedSignIn();
   	                         
   	                    } catch ( UserRecoverableNotifiedException userAuthEx ) {
   	                    } catch ( GoogleAuthException authEx ) {
   	                        Log.e(TAG,"Unrecoverable authentication exception: " + authEx.getMessage(), authEx);
   	                    } catch ( IOException ioEx ) {
   	                        Log.i(TAG, "transient error encountered: " + ioEx.getMessage());
	                    	
   	                    } 
		
	}
		
	/**
	 * Does nothing before Authenticate has built the helper.
	 */
	public void ShowLeaderboard() {
    	if (s_gameCenter != null)
    	{
        	// This request code comes back through onHandleActivityEvent's result event.
        	s_hostActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(s_gameCenter.getApiClient()), UbiConstants.ACTIVITY_RESULT_REQUESTCODE_LEADERBOARD);
    	}
	}

	/**
	 * Callback for one leaderboard load; keeps the category because the result is reported to
	 * GameUtils keyed by it.
	 */
	class LeaderBoardScoreLoadListener implements ResultCallback<Leaderboards.LoadPlayerScoreResult>
	{
		private String m_leaderboardLoadScoreCategory;
		public LeaderBoardScoreLoadListener(String category)
		{
			m_leaderboardLoadScoreCategory = category;
		}
		
		@Override
		public void onResult(Leaderboards.LoadPlayerScoreResult result) {
			
			// A failed load makes no GameUtils call at all.
			if(result.getStatus().isSuccess())
			{
				LeaderboardScore score = result.getScore();
				if(score != null)
				{
					// Raw score and rank are longs narrowed to int, so values outside int range
					// wrap.
					GameUtils.onLoadLeaderboardScore(m_leaderboardLoadScoreCategory,(int)score.getRawScore(),(int) score.getRank());
				}
				else
				{	
					UbiDebug.i(TAG, "Google Play Services - Retrieved Score for " + m_leaderboardLoadScoreCategory + " is NULL. No score was reported for this leaderboard. Returning score 0 and rank 0.");
					
					// A player with no score on this board is reported as score 0, rank 0.
					GameUtils.onLoadLeaderboardScore(m_leaderboardLoadScoreCategory,0,0);
				}
			}	
		}
	}
	
	public void LoadScoresForCategory(String category) {

		if (s_gameCenter != null)
		{
			// Loads only the current player's all-time public score; the result arrives through
			// the listener.
			Games.Leaderboards.loadCurrentPlayerLeaderboardScore(s_gameCenter.getApiClient(), category, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(new LeaderBoardScoreLoadListener(category));
		}
	}

	public void ReportScoreForCategory(String category, int score) {
		if(s_gameCenter != null)
		{
			// No result callback is attached, so a failed submit is not reported.
			Games.Leaderboards.submitScore(s_gameCenter.getApiClient(), category, score);
		}
	}
	
	public void LoadAchievements() {
		if (s_gameCenter != null)
		{
			// Cleared first, so until the load callback refills it every report call logs "not
			// found" and returns.
			s_achivementTypes.clear();
			// false lets the load use cached data instead of forcing a reload.
			Games.Achievements.load(s_gameCenter.getApiClient(), false).setResultCallback(new AchievementLoadListener());
		}
	}
	

	/**
	 * Needs a signed-in helper; fetches a games-scope token on the calling thread, POSTs it to the
	 * management reset endpoint and reads the whole response only to log it. Any exception,
	 * including a token failure, is logged and swallowed.
	 */
	public void ResetAchievements() {
    	if (s_gameCenter == null) {
    		UbiDebug.i(TAG, "Google Play Services must be created to reset achievements");
    	}
    	else if (!s_gameCenter.isSignedIn()) {
    		UbiDebug.i(TAG, "Google Play Services must be connected to reset achievements");
    	}
    	else {
    		String name = Games.getCurrentAccountName(s_gameCenter.getApiClient());	
	        try {
	        	String scope = "oauth2:https://www.googleapis.com/auth/games";
	        	String accesstoken = GoogleAuthUtil.getToken(s_hostActivity, name, scope);
	    		
				String _url = "https://www.googleapis.com/games/v1management/achievements/reset?access_token=" + accesstoken;
				// The response is read in chunks of up to this many bytes and gathered in os.
				byte[] buffer = new byte[9192];
				URL url = new URL(_url);

				HttpURLConnection urlConnection =(HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("Connection", "close");
				urlConnection.setDoInput(true); 
				urlConnection.setRequestMethod("POST");
				urlConnection.connect();

				InputStream in = urlConnection.getInputStream();

				ByteArrayOutputStream os = new ByteArrayOutputStream();
				for(;;) {
					int ret = in.read(buffer, 0, buffer.length);
					// read returns -1 at end of stream; a return of 0 is also treated as the end.
					if(ret <= 0) {
						break;
					}	            
					os.write(buffer, 0, ret);

				}
				os.close();
				in.close();
				urlConnection.disconnect();
				// Decoded with the platform default charset.
				String response=new String(os.toByteArray());

  	            UbiDebug.d(TAG, "Reset achievements returned : " + response);
	        }
	        catch (Exception e) {
		    	UbiDebug.e(TAG, "Failed to reset: " + e.getMessage(), e);
	        }
    	}
	}

	/**
	 * Fills s_achivementTypes from the load result; a failed load leaves it empty after
	 * LoadAchievements cleared it.
	 */
	class AchievementLoadListener implements ResultCallback<Achievements.LoadAchievementsResult>{

		@Override
		public void onResult(Achievements.LoadAchievementsResult result) {
			
			if(result.getStatus().isSuccess())
			{
				AchievementBuffer aBuffer = result.getAchievements();
				// The do-while calls next before hasNext, so it needs this non-empty check.
				if(aBuffer.getCount() > 0)
				{
					Iterator<Achievement> aIterator = aBuffer.iterator();
					do
					{
						Achievement ach = aIterator.next();
						AchievementInfo ai = new AchievementInfo();
						ai.type = ach.getType();
						// Steps are recorded only for incremental achievements with a non-zero
						// state; otherwise steps stays null.
						if(ach.getState() != 0)
						{
							if(ach.getType() == Achievement.TYPE_INCREMENTAL)
							{
								ai.steps = ach.getCurrentSteps();
							}
						}
						// A duplicate id overwrites the earlier entry.
						s_achivementTypes.put(ach.getAchievementId(), ai);
					}while(aIterator.hasNext());
				}
				// The Achievement objects are backed by this buffer, so the values were copied
				// into AchievementInfo before it is released.
				aBuffer.close();
			}
			
		}
		
	}
	
	/**
	 * type holds an Achievement TYPE_ constant; steps may be null.
	 */
	private class AchievementInfo
	{
		public Integer type;
		public Integer steps;
	}
	
	/**
	 * percentage is only logged. Incremental achievements get amountToAdd steps added and every
	 * other type is unlocked outright; unloaded ids, a null id or a missing helper end the call
	 * without reporting.
	 */
	public void ReportAchievementIdentifier(String achievementID, float percentage, int amountToAdd) {
		UbiDebug.i(TAG,"ReportAchievementIdentifier achievement ID: " + achievementID + " - percentage: " + percentage + " - amountToAdd: " + amountToAdd);
		
		if(s_gameCenter != null && achievementID != null)
		{
			AchievementInfo info = s_achivementTypes.get(achievementID);
			if (info == null)
			{
				UbiDebug.e(TAG, "Achievement ID " + achievementID + " not found!", null);
				return;
			}
			// Unboxed here; the load listener sets type on every entry it stores.
			int achievementType = info.type;
			UbiDebug.i(TAG,"ReportAchievementIdentifier: "+ achievementID + "   = " + achievementType +"");
			
			if (achievementType == Achievement.TYPE_INCREMENTAL)
			{
				UbiDebug.i(TAG,"ReportAchievementIdentifier: Achievement.TYPE_INCREMENTAL");
				Games.Achievements.increment(s_gameCenter.getApiClient(), achievementID, amountToAdd);
			}
			else
			{
				UbiDebug.i(TAG,"ReportAchievementIdentifier: Achievement.TYPE_UNLOCK");
				Games.Achievements.unlock(s_gameCenter.getApiClient(), achievementID);
			}
		}
	}

	/**
	 * For incremental achievements progress is an absolute step count and 0 is skipped; for other
	 * types it acts as a percentage, unlocking at 100 or more. E.g. progress 50 sets 50 steps on
	 * an incremental one but leaves an unlock-type one untouched. A missing helper also logs "not
	 * found".
	 */
	public void SetAchievementProgress(String achievementID, int progress) {
		UbiDebug.i(TAG,"Setting achievement progress achievement ID: " + achievementID + " - progress: " + progress);
		
		if( s_gameCenter != null && s_achivementTypes.get( achievementID) != null )
		{
			int achievementType = s_achivementTypes.get(achievementID).type;
			UbiDebug.i(TAG, "SetAchievemntProgress: " + achievementID + "   = " + achievementType );

			if(achievementType == Achievement.TYPE_INCREMENTAL)
			{
				UbiDebug.i(TAG,"SetAchievemntProgress: Achievement.TYPE_INCREMENTAL");
				
				if(progress != 0)
					Games.Achievements.setSteps(s_gameCenter.getApiClient(), achievementID, progress);
			}
			else
			{
				UbiDebug.i(TAG,"SetAchievemntProgress: Achievement.TYPE_UNLOCK");
				
				if(progress >= 100)
					Games.Achievements.unlock(s_gameCenter.getApiClient(), achievementID);
			}
		}
		else
		{
			UbiDebug.e(TAG, "Achievement ID " + achievementID + " not found!", null);
		}
	}
	
	/**
	 * Same request-code route as ShowLeaderboard; nothing happens without a helper.
	 */
	public void ShowAchievements() {
    	if (s_gameCenter != null)
    	{
        	s_hostActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(s_gameCenter.getApiClient()), UbiConstants.ACTIVITY_RESULT_REQUESTCODE_ACHIEVEMENTS);
    	}
	}
	
	/**
	 * Returns true only when this class consumed an activity result. Start and stop reach the
	 * helper only once GameUtils marks the session authenticated.
	 */
	public boolean onHandleActivityEvent(int eventType, Activity activity, Intent data, int requestCode, int resultCode) {
    	boolean bResultAlreadyProcessed = false;
    	
    	switch(eventType)
    	{
    		case GameActivity.ACTIVITY_EVENT_START:
    			UbiDebug.i(TAG, "onHandleActivityEvent ACTIVITY_EVENT_START");
				if(s_gameCenter != null && GameUtils.s_bIsAuthenticatedOnGameServices==true)
				{
					s_gameCenter.onStart(s_hostActivity);
				}
    			break;
    			
    		case GameActivity.ACTIVITY_EVENT_STOP:
    			UbiDebug.i(TAG, "onHandleActivityEvent ACTIVITY_EVENT_STOP");
				if(s_gameCenter != null && GameUtils.s_bIsAuthenticatedOnGameServices==true)
				{
					s_gameCenter.onStop();
				}
    			break;
    			
    		case GameActivity.ACTIVITY_EVENT_RESULT:
    			UbiDebug.i(TAG, "onHandleActivityEvent ACTIVITY_EVENT_RESULT");
	            // A games screen returned RECONNECT_REQUIRED; the helper is reset and disconnected
	            // and the game told of the sign-out, instead of passing the result on.
	            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED && s_gameCenter != null) {
	            	UbiDebug.i(TAG, "onAR: Resolution was RECONNECT_REQUIRED");
	                // Reset the helper and report the sign-out
	                s_gameCenter.resetAllValues();
	                s_gameCenter.disconnect();
	                GameUtils.onSignOut();
	                
	                bResultAlreadyProcessed = true;
	            } else if (s_gameCenter != null && s_gameCenter.onActivityResult(requestCode, resultCode, data)) {
	            	bResultAlreadyProcessed = true;
	            }
	           
    			break;
    	}
		return bResultAlreadyProcessed;	
	}
}
