package org.calranor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.shared.APIListener;
import com.calranor.rawwar.GameActivity;

/**
 * Handles login only, through the Amazon authorization manager. Login state is cached in
 * isLoggedIn, which only the listener callbacks change.
 */
public class GameUtilsAmazonForAndroidServices {
	private static final String	TAG						= "GameUtilsAmazonForAndroidServices";
	private static Activity		s_hostActivity			= null;
	private boolean				isLoggedIn				= false;
	private String				lastTokenReceived		= "";
	private AmazonAuthorizationManager	mAuthManager;
	
	public GameUtilsAmazonForAndroidServices(Activity hostActivity)
	{
		s_hostActivity = hostActivity;
		mAuthManager = new AmazonAuthorizationManager(hostActivity, Bundle.EMPTY);
	}

	public void Deinitialize()
	{
	}
	
	public void Authenticate()
	{
		UbiDebug.d(TAG, "LOGIN - Authenticate called");
		if(mAuthManager != null)
		{
			// A successful authorization leads to a token request, then a profile fetch. Login is
			// reported only once the profile arrives, never straight from authorization.
			mAuthManager.authorize(new String[] {"profile"}, Bundle.EMPTY, new AuthorizeListener());
		}				
	}
	
	public void Unauthenticate()
	{
		UbiDebug.d(TAG, "LOGIN - Unauthenticate called");
		if(mAuthManager != null)
		{
			// isLoggedIn is cleared only when clearing succeeds. On error, both the cached flag
			// and the last reported status stay as they were.
			mAuthManager.clearAuthorizationState(new APIListener(){

				@Override
				public void onSuccess(Bundle results) {
					GameUtils.onLoginStatus(false, "", "", "", 0);
					isLoggedIn = false;
				}

				@Override
				public void onError(AuthError authError) {
				}});
		}				
	}
	
	public boolean IsLoggedIn()
	{
		// Returns the outcome of the last callback, not a live query. It stays false until a
		// ProfileListener success.
		return isLoggedIn;
	}
	
	public void ShowLeaderboard()
	{
	}
	
	public void LoadScoresForCategory(String leaderBoardCategory)
	{

	}
	public void ReportScoreForCategory(String category, int score)
	{
	}
	
	public void LoadAchievements()
	{

	}
	
	public void ResetAchievements()
	{
	}
	public void ReportAchievementIdentifier(String achievementID, float percentageComplete, int iAmountToIncrement)
	{

	}
	public void ShowAchievements()
	{

	}
	
	public boolean onHandleActivityEvent(int activityEvent, Activity activity,  Intent data, int requestCode, int resultCode)
	{
		switch(activityEvent)
		{
		case GameActivity.ACTIVITY_EVENT_PAUSE:
			UbiDebug.i(TAG, "onHandleActivityEvent ACTIVITY_EVENT_PAUSE");
			break;
		case GameActivity.ACTIVITY_EVENT_RESUME:
			UbiDebug.i(TAG, "onHandleActivityEvent ACTIVITY_EVENT_RESUME");
			break;
		}
		// Always false, so this class never reports an event as handled.
		return false;
	}

	public void onPause()
	{
	}
	public void onResume()
	{
	}
	
	public void onStart()
	{
		// Request the token again to refresh the login state.
		if(mAuthManager != null)
		{
			// A silent refresh. A non-empty token leads to a profile fetch and a login report. An
			// empty or missing token leaves the previous state untouched.
			mAuthManager.getToken(new String[] {"profile"}, new TokenListener());
		}		
	}
	
	// ---------------------------------------------
	// Helpers for Login service
	class AuthorizeListener implements AuthorizationListener {

        /* Authorization was completed successfully. */
        @Override
        public void onSuccess(Bundle response) 
        {
            UbiDebug.d(TAG, "LOGIN - Authorization was completed");
            // The token is requested first; TokenListener stores it and then fetches the profile,
            // so that ProfileListener forwards this authorization's token.
            mAuthManager.getToken(new String[] {"profile"}, new TokenListener());
        }

        /* There was an error during the attempt to authorize the application. */
        @Override
        public void onError(AuthError ae) 
        {
        	UbiDebug.d(TAG, "LOGIN - Authorization error - error code " + ae.getType().toString());
			GameUtils.onLoginStatus(false, "", "", "", 0);
			isLoggedIn = false;
        }

        /* Authorization was cancelled before it could be completed. */
        @Override
        public void onCancel(Bundle cause) 
        {
        	UbiDebug.d(TAG, "LOGIN - Authorization canceled - cause TODO");
			GameUtils.onLoginStatus(false, "", "", "", 0);
			isLoggedIn = false;
        }
    }

	class TokenListener implements APIListener {

		@Override
		public void onSuccess(Bundle response) 
		{
            // Only a non-empty token is stored, so that the later ProfileListener success sends
            // this token along with the account; an empty one leaves the stored token as it was.
            String token = response.getString(AuthzConstants.BUNDLE_KEY.TOKEN.val);
            if(TextUtils.isEmpty(token) == false)
            {
            	lastTokenReceived = token;
            	mAuthManager.getProfile(new ProfileListener());                    
            }
		}

		@Override
		public void onError(AuthError ae) 
		{
	        UbiDebug.d(TAG, "LOGIN - Token listener error - error code " + ae.getType().toString());
			GameUtils.onLoginStatus(false, "", "", "", 0);
			isLoggedIn = false;
		}
	}
	
	class ProfileListener implements APIListener {
		/* Profile data was successfully retrieved. */
		@Override
		public void onSuccess(Bundle response) 
		{
			// Requires the response to carry a profile bundle, because the next lines read from it
			// without a null check.
			Bundle profileBundle = response.getBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val);
            String name = profileBundle.getString(AuthzConstants.PROFILE_KEY.NAME.val);
            String account = profileBundle.getString(AuthzConstants.PROFILE_KEY.USER_ID.val);
            UbiDebug.d(TAG, "LOGIN - Succeed with account: " + account + " name: " + name );
            
            // The status goes out before isLoggedIn is set. A handler that calls IsLoggedIn()
            // during onLoginStatus still sees the previous value.
            GameUtils.onLoginStatus(true, account, name, lastTokenReceived, 0);
            isLoggedIn = true;
		}

		/* There was an error retrieving the profile data. */
		@Override
		public void onError(AuthError ae) 
		{
			UbiDebug.d(TAG, "LOGIN - Profile listener error - error code " + ae.getType().toString());
			GameUtils.onLoginStatus(false, "", "", "", 0);
			isLoggedIn = false;
		}
	}
}
