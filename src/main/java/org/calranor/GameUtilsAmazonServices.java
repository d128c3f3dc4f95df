/*
 * Connects the game to Amazon GameCircle for sign-in, leaderboards and achievements, and reports
 * results through static GameUtils callbacks. onResume starts client initialization on the UI
 * thread and onPause releases the client. Once the service is ready, its callback stores the
 * player, achievements and leaderboards clients in static fields and then publishes the main
 * client in s_gameCenter. The leaderboard and achievement calls that do work check s_gameCenter
 * before touching a sub-client, so they do nothing before readiness, while Authenticate reports a
 * failed login instead. Player data comes back through one shared GetPlayerListener, which sets
 * the login status and, on a first authentication error, tears down and restarts initialization.
 */
package org.calranor;

import android.app.Activity;
import android.content.Intent;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.achievements.Achievement;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.GetAchievementsResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.player.AGSignedInListener;
import com.amazon.ags.api.player.Player;
import com.amazon.ags.api.player.PlayerClient;
import com.amazon.ags.api.player.RequestPlayerResponse;
import com.amazon.ags.constants.LeaderboardFilter;
import com.calranor.rawwar.GameActivity;

import java.util.EnumSet;
import java.util.List;
import java.util.ListIterator;

public class GameUtilsAmazonServices
{
	private static final String		TAG							= "GameUtilsAmazonServices";
	/**
	 * Static, so it is shared by every instance, and each constructor call replaces it.
	 * SetupInternal and the UI-thread calls use whichever activity was stored last.
	 */
	private static Activity			s_hostActivity				= null;
	
	/**
	 * Gates initialization and every feature call. The constructor sets it to true, so the checks
	 * on it pass as long as that assignment stays.
	 */
	private boolean					isReallyAmazonDevice		= true;
	
	// GameCircle related properties and listeners
	private static volatile AmazonGamesClient	s_gameCenter		= null;
	/**
	 * These three sub-clients are only valid once onServiceReady has run. Code reaches them only
	 * after finding s_gameCenter non-null, and Deinitialize clears all four together.
	 */
	private static PlayerClient			s_AmazonPlayerClient		= null;
	private static AchievementsClient	s_AmazonAchievementsClient	= null;
	private static LeaderboardsClient	s_AmazonLeaderboardsClient	= null;
	/**
	 * A single listener instance serves every player request, so its firstTime flag carries over
	 * from one request to the next. This is what limits the automatic re-login to one try per
	 * sign-in attempt.
	 */
	private GetPlayerListener			s_getPlayerListener			= new GetPlayerListener();
	/**
	 * Passed to AmazonGamesClient.initialize in SetupInternal. Its two methods are the only places
	 * where the outcome of initialization is reported.
	 */
	private AmazonGamesCallback			s_gameCenterListener		= new AmazonGamesCallback() {
																		
																		@Override
																		public void onServiceNotReady( AmazonGamesStatus status )
																		{
																			// If the service cannot start, the game is told it
																			// is logged out, and the global authenticated flag
																			// is cleared. s_gameCenter is left as it was.
																			UbiDebug
																			.i(TAG, "Game Circle - onInitializeFailed. Status = " + status.name());
																			GameUtils.onLoginStatus(false, "", "", "", 0);
																			GameUtils.s_bIsAuthenticatedOnGameServices = false;
																		}
																		
																		@Override
																		public void onServiceReady( AmazonGamesClient amazonGamesClient )
																		{
																			// ShowLeaderboard, ShowAchievements and the score
																			// and achievement calls check only s_gameCenter.
																			// They then use the sub-clients taken below, so
																			// s_gameCenter is set only after those sub-clients,
																			// at the end.
																			amazonGamesClient.setPopUpLocation(PopUpLocation.TOP_CENTER);
																			s_AmazonPlayerClient = amazonGamesClient
																			.getPlayerClient();
																			s_AmazonPlayerClient
																			.setSignedInListener(new AGSignedInListener() {
																				@Override
																				public void onSignedInStateChange(
																						boolean isSignedIn )
																				{
																					// Refresh player data whenever the sign-in state changes.
																					GetPlayerData();
																				}
																			});
																			UbiDebug
																			.i(TAG,
																			   "Game Circle - onInitializeSucceeded - isPlayerSignedIn = "
																			   + s_AmazonPlayerClient
																			   .isSignedIn());
																			
																			s_AmazonAchievementsClient = amazonGamesClient
																			.getAchievementsClient();
																			s_AmazonLeaderboardsClient = amazonGamesClient
																			.getLeaderboardsClient();
																			s_gameCenter = amazonGamesClient;
																			
																			GetPlayerData();
																		}
																	};
																	
																	/**
																	 * Only the achievements and leaderboards features
																	 * are requested when the client is initialized. The
																	 * player client is used as well, taken from the
																	 * ready client.
																	 */
																	private EnumSet<AmazonGamesFeature>	myGameFeatures	= EnumSet
																	.of(  AmazonGamesFeature.Achievements,
																		  AmazonGamesFeature.Leaderboards);
																	
																	public GameUtilsAmazonServices(
																		   Activity hostActivity )
																	{
																		s_hostActivity = hostActivity;
																		
																		isReallyAmazonDevice = true;
																		
																		if ( !isReallyAmazonDevice )
																		{
																			UbiDebug.w(TAG,
																					   "This is not an amazon device. Services will be disabled");
																		}
																	}
																	
																	/**
																	 * Runs from onResume and from the re-login retry in
																	 * GetPlayerListener. Initialization is posted to the
																	 * UI thread, so it happens after this method
																	 * returns, and its result arrives later through
																	 * s_gameCenterListener.
																	 */
																	private void SetupInternal()
																	{
																		if ( isReallyAmazonDevice )
																		{
																			// Initialize and Setup GameCircle
																			s_hostActivity.runOnUiThread(new Runnable() {
																				
																				@Override
																				public void run()
																				{
																					UbiDebug
																					.w(TAG,
																					   "Initializing Game Circle...");
																					AmazonGamesClient
																					.initialize(
																								s_hostActivity,
																								s_gameCenterListener,
																								myGameFeatures);
																				}
																			});
																		}
																		else
																		{
																			UbiDebug
																			.w(TAG,
																			   "This is not an amazon device and Game Circle will be disabled");
																		}
																	}
																	
																	/**
																	 * Drops the references to the client and its
																	 * sub-clients without calling release. It does
																	 * nothing when s_gameCenter is already null, so
																	 * calling it twice is harmless. After it runs,
																	 * feature calls do nothing until onServiceReady runs
																	 * again.
																	 */
																	public void Deinitialize()
																	{
																		if ( isReallyAmazonDevice && s_gameCenter != null )
																		{
																			s_gameCenter = null;
																			s_AmazonPlayerClient = null;
																			s_AmazonAchievementsClient = null;
																			s_AmazonLeaderboardsClient = null;
																		}
																	}
																	
																	/**
																	 * Precondition: s_AmazonPlayerClient must be set.
																	 * Each caller runs only after onServiceReady stored
																	 * it, either inside that callback, from its sign-in
																	 * listener, or from Authenticate after checking
																	 * s_gameCenter. The global flag is set to true
																	 * before the player request completes, and
																	 * GetPlayerListener later sets it to its final
																	 * value.
																	 */
																	private void GetPlayerData()
																	{
																		GameUtils.s_bIsAuthenticatedOnGameServices = true;
																		s_AmazonPlayerClient.getLocalPlayer().setCallback(
																		s_getPlayerListener);
																	}
																	
																	/**
																	 * The check and the sign-in page both run on the UI
																	 * thread, so the host may call this from any thread.
																	 * The outcome reaches GameUtils later, either from
																	 * GetPlayerListener or at once as a failure when the
																	 * client is not ready.
																	 */
																	public void Authenticate()
																	{
																		UbiDebug.i(TAG, "GAME CENTER - Authenticate");
																		
																		s_hostActivity.runOnUiThread(new Runnable() {
																			@Override
																			public void run()
																			{
																				if ( isReallyAmazonDevice && s_gameCenter != null )
																				{
																					// When not signed in, the sign-in page is shown and
																					// firstTime is re-armed so one retry is allowed
																					// again. Once the sign-in state changes, the
																					// listener set in onServiceReady calls
																					// GetPlayerData.
																					if ( IsLoggedIn() == false )
																					{
																						s_gameCenter.showSignInPage();
																						s_getPlayerListener.firstTime = true;
																					}
																					else
																					{
																						UbiDebug
																						.d(TAG,
																						   "Game Circle was already logged in. Trying to retrieve data.");
																						GetPlayerData();
																					}
																				}
																				else
																				{
																					UbiDebug
																					.i(TAG,
																					   "GameCircle is not initialized");
																					GameUtils.onLoginStatus(
																											false,
																											"",
																											"",
																											"",
																											0);
																					GameUtils.s_bIsAuthenticatedOnGameServices = false;
																				}
																			}
																		});
																	}
																	
																	public void Unauthenticate()
																	{
																		UbiDebug
																		.i(TAG, "Unsupported operation in AMZ");
																	}
																	
																	public boolean IsLoggedIn()
																	{
																		// Each link in the chain is checked in turn, so this
																		// returns false, rather than throwing, before
																		// initialization and after Deinitialize.
																		return s_gameCenter != null && s_gameCenter
																		.getPlayerClient() != null
																		&& s_gameCenter.getPlayerClient().isSignedIn();
																	}
																	
																	/**
																	 * The overlay is opened on the UI thread. The
																	 * readiness check happens inside the Runnable, so it
																	 * sees the state at the moment the Runnable runs,
																	 * not when the call was made.
																	 */
																	public void ShowLeaderboard()
																	{
																		if ( isReallyAmazonDevice )
																		{
																			s_hostActivity.runOnUiThread(new Runnable() {
																				@Override
																				public void run()
																				{
																					if ( s_gameCenter != null )
																					{
																						s_AmazonLeaderboardsClient
																						.showLeaderboardsOverlay();
																					}
																				}
																			});
																		}
																	}
																	
																	public void LoadScoresForCategory( 
																		   String leaderBoardCategory )
																	{
																		// A request made before the service is ready is
																		// dropped without any GameUtils callback, so the
																		// caller gets no score for that category.
																		if ( !isReallyAmazonDevice || s_gameCenter == null )
																		{
																			return;
																		}
																		// Asks for the local player's all-time global score.
																		// The category is passed to the listener so that the
																		// asynchronous result can be reported under the same
																		// name.
																		s_AmazonLeaderboardsClient.getLocalPlayerScore(
																		leaderBoardCategory,
																		LeaderboardFilter.GLOBAL_ALL_TIME)
																		.setCallback(
																		new LeaderBoardScoreLoadListener(
																				leaderBoardCategory));
																	}
																	
																	/**
																	 * Submits the score straight away when the client is
																	 * ready. Otherwise the score is silently discarded,
																	 * not queued.
																	 */
																	public void ReportScoreForCategory( String category,
																		   int score )
																	{
																		if ( isReallyAmazonDevice && s_gameCenter != null )
																		{
																			s_AmazonLeaderboardsClient.submitScore(category,
																					score);
																		}
																	}
																	
																	public void LoadAchievements()
																	{
																		if ( isReallyAmazonDevice && s_gameCenter != null )
																		{
																			s_AmazonAchievementsClient.getAchievements()
																			.setCallback(new AchievementLoadListener());
																		}
																	}
																	
																	public void ResetAchievements()
																	{
																	}
																	/**
																	 * Only achievementID and percent are sent to the
																	 * achievements client, as a progress update.
																	 */
																	public void ReportAchievementIdentifier(
																		   String achievementID, float percent,
																		   int iAmountToIncrement )
																	{
																		if ( isReallyAmazonDevice && s_gameCenter != null )
																		{
																			s_AmazonAchievementsClient.updateProgress(
																			achievementID, percent);
																		}
																	}
																	public void ShowAchievements()
																	{
																		if ( isReallyAmazonDevice )
																		{
																			s_hostActivity.runOnUiThread(new Runnable() {
																				@Override
																				public void run()
																				{
																					if ( s_gameCenter != null )
																					{
																						s_AmazonAchievementsClient
																						.showAchievementsOverlay();
																					}
																				}
																			});
																		}
																	}
																	/**
																	 * Logs pause and resume events only. Returning false
																	 * tells the caller that this class did not consume
																	 * the event.
																	 */
																	public boolean onHandleActivityEvent( int activityEvent,
																		   Activity activity, Intent data, int requestCode,
																		   int resultCode )
																	{
																		switch ( activityEvent )
																		{
																			case GameActivity.ACTIVITY_EVENT_PAUSE :
																				UbiDebug
																				.i(TAG,
																				   "onHandleActivityEvent ACTIVITY_EVENT_PAUSE");
																				break;
																			case GameActivity.ACTIVITY_EVENT_RESUME :
																				UbiDebug
																				.i(TAG,
																				   "onHandleActivityEvent ACTIVITY_EVENT_RESUME");
																				break;
																		}
																		return false;
																	}
																	/**
																	 * Releases the GameCircle client whenever the
																	 * activity pauses. onResume then initializes it
																	 * again through SetupInternal, which makes
																	 * onServiceReady run again and repeat the
																	 * player-data request.
																	 */
																	public void onPause()
																	{
																		AmazonGamesClient.release();
																	}
																	public void onResume()
																	{
																		SetupInternal();
																	}
																	
																	///////////////////////////////////////////////////////////
																	// Listeners for the GameCircle service
																	///////////////////////////////////////////////////////////
																	class AchievementLoadListener implements AGResponseCallback< GetAchievementsResponse >
																	{
																		
																		@Override
																		public void onComplete( GetAchievementsResponse response )
																		{
																			if ( !response.isError() )
																			{
																				List< Achievement > achievements = response
																				.getAchievementsList();
																				ListIterator< Achievement > it = achievements
																				.listIterator();
																				while ( it.hasNext() )
																				{
																					Achievement achievement = it.next();
																					achievement.getProgress();
																					achievement.isUnlocked();
																					if ( !it.hasNext() )
																					{
																					}
																				}
																			}
																		}
																	}
																	
																	/**
																	 * Holds the requested category, because the score
																	 * response is matched back to its request through
																	 * that category.
																	 */
																	class LeaderBoardScoreLoadListener implements AGResponseCallback< GetPlayerScoreResponse >
																	{
																		
																		private String	m_leaderboardLoadScoreCategory;
																		
																		public LeaderBoardScoreLoadListener( String category )
																		{
																			m_leaderboardLoadScoreCategory = category;
																		}
																		
																		@Override
																		public void onComplete( GetPlayerScoreResponse response )
																		{
																			if ( !response.isError() )
																			{
																				// The score value is cast to int before use. A value
																				// of -1 is sent as 0, and the rank is treated the
																				// same way. For example, a response with score -1
																				// and rank 5 reaches GameUtils as score 0 and rank
																				// 5.
																				int score = (int) response.getScoreValue();
																				if ( score == -1 )
																				{
																					score = 0;
																				}
																				
																				int rank = response.getRank();
																				if ( rank == -1 )
																				{
																					rank = 0;
																				}
																				
																				// Called only when the response is not an error, so
																				// a failed lookup produces no callback.
																				GameUtils.onLoadLeaderboardScore(
																												 m_leaderboardLoadScoreCategory,
																												 score,
																												 rank);
																			}
																		}
																	}
																	
																	class GetPlayerListener implements AGResponseCallback< RequestPlayerResponse >
																	{
																		
																		/**
																		 * True until one automatic retry has been scheduled.
																		 * Authenticate sets it back to true after showing
																		 * the sign-in page.
																		 */
																		public boolean		firstTime					= true;
																		
																		/**
																		 * The TAG used for logging.
																		 */
																		private static final String	TAG						= "GameUtilsAmazonServices::GetPlayerListener";
																		
																		@Override
																		public void onComplete( RequestPlayerResponse response )
																		{
																			if ( response.isError() )
																			{
																				UbiDebug.w(TAG,
																						   "Login error with ErrorCode:"
																						   + response.getError().name());
																				// Logs every user-data entry from the failed
																				// response next to its index, for diagnosis only.
																				// The entries do not affect the outcome.
																				Object[] userdata = response.getUserData();
																				UbiDebug.i(TAG, "------Login userdata-------");
																				for ( int i = 0; i < userdata.length; ++i )
																				{
																					UbiDebug.i(TAG,
																							   "Login userdata[" + i
																							   + "] = " + userdata[i]);
																				}
																				UbiDebug.i(TAG,
																						   "---------------------------");
																				
																				// compareTo returning 0 means the error is the
																				// AUTHENTICATION_ERROR constant itself. Only that
																				// error, and only on the first try, leads to a
																				// retry. For example, a first authentication error
																				// schedules a teardown and restart, and a second one
																				// reports a failed login. Any other error code
																				// reports failure at once.
																				if ( response.getError().compareTo(
																												   ErrorCode.AUTHENTICATION_ERROR) == 0
																												   && firstTime )
																				{
																					// Attempt to log in again.
																					GameActivity.m_gameActivity
																					.runOnUiThread(new Runnable() {
																						@Override
																						public void run()
																						{
																							// Clearing the references first lets SetupInternal
																							// start from an empty state. firstTime is set to
																							// false inside the Runnable, so it only changes once
																							// the retry actually runs on the UI thread.
																							Deinitialize();
																							SetupInternal();
																							firstTime = false;
																						}
																					});
																				}
																				else
																				{
																					UbiDebug
																					.i(TAG,
																					   "GAME CENTER - onSignInFailed");
																					GameUtils.onLoginStatus(false, "", "", "",
																							0);
																					GameUtils.s_bIsAuthenticatedOnGameServices = false;
																				}
																			}
																			else
																			{
																				// On success the player ID and alias become the
																				// account and name sent to GameUtils. This service
																				// supplies no token, so an empty string is passed in
																				// that position.
																				Player amazonPlayer = response.getPlayer();
																				String playerID = amazonPlayer.getPlayerId();
																				String playerName = amazonPlayer.getAlias();
																				
																				UbiDebug
																				.i(TAG,
																				   "Game Circle Login Player Info:\n  PlayerID: "
																				   + playerID + "\n  PlayerName: "
																				   + playerName);
																				GameUtils.onLoginStatus(true, playerID,
																						playerName, "", 0);
																				GameUtils.s_bIsAuthenticatedOnGameServices = true;
																			}
																		}
																	}
																}
