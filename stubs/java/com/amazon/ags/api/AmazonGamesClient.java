/*
 * Stand-in for Amazon GameCircle (a game service, not served here): only what the project calls.
 */
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.player.PlayerClient;

import java.util.EnumSet;

/**
 * Makes a client without contacting any service and always reports it ready, where GameCircle can
 * call onServiceNotReady instead.
 */
public class AmazonGamesClient
{
    private static AmazonGamesClient s_client = null;

    private final PlayerClient m_playerClient = new PlayerClient();
    private final AchievementsClient m_achievementsClient = new AchievementsClient(m_playerClient);
    private final LeaderboardsClient m_leaderboardsClient = new LeaderboardsClient(m_playerClient);

    private AmazonGamesClient()
    {
    }

    /** Makes the client and hands it to the callback on the main looper. */
    public static void initialize(Activity activity, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features)
    {
        final AmazonGamesClient client = new AmazonGamesClient();
        s_client = client;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run()
            {
                if (s_client == client)
                    callback.onServiceReady(client);
            }
        });
    }

    public static void release()
    {
        s_client = null;
    }

    public void setPopUpLocation(PopUpLocation location)
    {
    }

    public PlayerClient getPlayerClient()
    {
        return m_playerClient;
    }

    public AchievementsClient getAchievementsClient()
    {
        return m_achievementsClient;
    }

    public LeaderboardsClient getLeaderboardsClient()
    {
        return m_leaderboardsClient;
    }

    public void showSignInPage()
    {
        // Signs in at once and shows no page, unlike GameCircle.
        m_playerClient.signIn();
    }
}
