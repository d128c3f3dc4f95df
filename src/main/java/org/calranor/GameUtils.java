/*
 * Routes the engine's static calls to one of two game-service helpers, chosen once per instance
 * from UbiConstants.MARKET_PROVIDER. Each entry point fetches the instance through getInstance,
 * which builds it for the current GameActivity and rebuilds it when that activity changes. The
 * constructor registers the instance for the activity's start, stop, pause, resume and result
 * events, and onHandleActivityEvent passes each of them to the chosen helper. onPause and onResume
 * reach only the GameCircle helper.
 */
package org.calranor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.calranor.rawwar.GameActivity;

/**
 * The engine's entry point to the game services of UbiConstants.MARKET_PROVIDER: Google Play Games,
 * or on Amazon, GameCircle for the login, leaderboards and achievements.
 * It hands them the activity events they handle and reports back through the native callbacks.
 */
public class GameUtils implements GameActivity.ActivityEventsListener
{
	private static final String TAG = "GameUtils";

	/**
	 * Read by IsLoggedIn on the Google Play path, where the helper's own answer counts only while
	 * this flag is true.
	 */
	public static boolean s_bIsAuthenticatedOnGameServices = false;

	private static GameUtils s_instance = null;

	/**
	 * Compared by getInstance with GameActivity.m_gameActivity to tell whether this instance
	 * belongs to an older activity.
	 */
	private final Activity m_activity;
	/**
	 * Exactly one of these two helpers is non-null once the constructor returns, so each entry
	 * point tests m_googlePlay and otherwise uses m_gameCircle.
	 */
	private GameUtilsGooglePlayServices m_googlePlay = null;
	private GameUtilsAmazonServices m_gameCircle = null;

	private GameUtils(Activity activity)
	{
		m_activity = activity;
		// Any provider other than Google Play gets the GameCircle helper.
		if (UbiConstants.MARKET_PROVIDER == UbiConstants.MarketProvider.MARKET_GOOGLE_PLAY)
			m_googlePlay = new GameUtilsGooglePlayServices(activity);
		else
			m_gameCircle = new GameUtilsAmazonServices(activity);
		// The event flags are bits ORed into one mask, so this single call subscribes to all five
		// events.
		GameActivity.RegisterEventsListener(this, GameActivity.ACTIVITY_EVENT_START | GameActivity.ACTIVITY_EVENT_STOP
				| GameActivity.ACTIVITY_EVENT_PAUSE | GameActivity.ACTIVITY_EVENT_RESUME | GameActivity.ACTIVITY_EVENT_RESULT);
	}

	/**
	 * Made for the current GameActivity, and made again when the activity is recreated.
	 */
	public static GameUtils getInstance()
	{
		// For example, after the activity is recreated, m_gameActivity points to the new activity,
		// which no longer equals m_activity, so a new instance with new helpers is built.
		if (s_instance == null || s_instance.m_activity != GameActivity.m_gameActivity)
		{
			// Unregistering the old instance keeps it from also receiving the new activity's
			// events.
			if (s_instance != null)
				GameActivity.UnregisterEventsListener(s_instance);
			s_instance = new GameUtils(GameActivity.m_gameActivity);
		}
		return s_instance;
	}

	/**
	 * The Google helper is not called here, because it receives pause and resume through
	 * onHandleActivityEvent.
	 */
	public void onPause()
	{
		if (m_gameCircle != null)
			m_gameCircle.onPause();
	}

	public void onResume()
	{
		if (m_gameCircle != null)
			m_gameCircle.onResume();
	}

	@Override
	public boolean onHandleActivityEvent(int p_Event, Activity p_activity, Intent p_data, int p_arg1, int p_arg2)
	{
		// The helper's return value tells the caller whether the event was handled.
		if (m_googlePlay != null)
			return m_googlePlay.onHandleActivityEvent(p_Event, p_activity, p_data, p_arg1, p_arg2);
		return m_gameCircle.onHandleActivityEvent(p_Event, p_activity, p_data, p_arg1, p_arg2);
	}

	/**
	 * True when the device holds an account of this name. Called off the main thread.
	 */
	public static boolean checkIfAccountExists(String accountName)
	{
		// A null name matches nothing, so the method returns false before it queries the account
		// list.
		if (accountName == null)
			return false;
		for (Account account : AccountManager.get(GameActivity.m_gameActivity).getAccounts())
		{
			// The match is exact and case-sensitive on the account name.
			if (account.name.equals(accountName))
				return true;
		}
		return false;
	}

	/*
	 * //// Engine entry points ////
	 */
	public static void Authenticate()
	{
		UbiDebug.i(TAG, "Authenticate");
		// getInstance is called again for the forwarding call. It returns the same instance unless
		// the activity changed in between.
		if (getInstance().m_googlePlay != null)
			getInstance().m_googlePlay.Authenticate();
		else
			getInstance().m_gameCircle.Authenticate();
	}

	public static void Unauthenticate()
	{
		if (getInstance().m_googlePlay != null)
			getInstance().m_googlePlay.Unauthenticate();
		else
			getInstance().m_gameCircle.Unauthenticate();
	}

	public static void Deinitialize()
	{
		if (getInstance().m_googlePlay != null)
			getInstance().m_googlePlay.Deinitialize();
		else
			getInstance().m_gameCircle.Deinitialize();
	}

	/**
	 * Google Play Games only: a fresh token when the game's server refused the last one.
	 */
	public static void InvalidateTokenAndResign()
	{
		// On GameCircle this does nothing.
		if (getInstance().m_googlePlay != null)
			getInstance().m_googlePlay.InvalidateTokenAndResign();
	}

	public static boolean IsLoggedIn()
	{
		// The Google helper exists only while authenticated, which the flag tells first.
		if (getInstance().m_googlePlay != null)
			return s_bIsAuthenticatedOnGameServices && getInstance().m_googlePlay.GetIsAuthenticatedOnGameServices();
		return getInstance().m_gameCircle.IsLoggedIn();
	}

	public static void ShowLeaderboard()
	{
		if (getInstance().m_googlePlay != null)
			getInstance().m_googlePlay.ShowLeaderboard();
		else
			getInstance().m_gameCircle.ShowLeaderboard();
	}

	/**
	 * The scores arrive later through the native callback onLoadLeaderboardScore.
	 */
	public static void LoadScoresForCategory(String category)
	{
		if (getInstance().m_googlePlay != null)
			getInstance().m_googlePlay.LoadScoresForCategory(category);
		else
			getInstance().m_gameCircle.LoadScoresForCategory(category);
	}

	public static void ReportScoreForCategory(String category, int score)
	{
		if (getInstance().m_googlePlay != null)
			getInstance().m_googlePlay.ReportScoreForCategory(category, score);
		else
			getInstance().m_gameCircle.ReportScoreForCategory(category, score);
	}

	public static void LoadAchievements()
	{
		if (getInstance().m_googlePlay != null)
			getInstance().m_googlePlay.LoadAchievements();
		else
			getInstance().m_gameCircle.LoadAchievements();
	}

	public static void ResetAchievements()
	{
		if (getInstance().m_googlePlay != null)
			getInstance().m_googlePlay.ResetAchievements();
		else
			getInstance().m_gameCircle.ResetAchievements();
	}

	public static void ReportAchievementIdentifier(String achievementID, float percentage, int amountToAdd)
	{
		if (getInstance().m_googlePlay != null)
			getInstance().m_googlePlay.ReportAchievementIdentifier(achievementID, percentage, amountToAdd);
		else
			getInstance().m_gameCircle.ReportAchievementIdentifier(achievementID, percentage, amountToAdd);
	}

	/**
	 * Google Play Games only; GameCircle takes progress through ReportAchievementIdentifier.
	 */
	public static void SetAchievementProgress(String achievementID, int progress)
	{
		// On GameCircle this does nothing, so progress there goes through
		// ReportAchievementIdentifier.
		if (getInstance().m_googlePlay != null)
			getInstance().m_googlePlay.SetAchievementProgress(achievementID, progress);
	}

	public static void ShowAchievements()
	{
		if (getInstance().m_googlePlay != null)
			getInstance().m_googlePlay.ShowAchievements();
		else
			getInstance().m_gameCircle.ShowAchievements();
	}

	/*
	 * //// Native callbacks ////
	 */
	public static native void onLoginStatus(boolean success, String playerId, String playerName, String token, int status);
	/**
	 * These are implemented in native code, and the helpers call them to report results back to
	 * the engine.
	 */
	public static native void onLoadLeaderboardScore(String category, int score, int rank);
	public static native void onLoginSucceed();
	public static native void onSignOut();
}
