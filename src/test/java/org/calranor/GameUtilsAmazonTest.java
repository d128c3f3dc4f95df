package org.calranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.GetAchievementsResponse;
import com.amazon.ags.api.player.PlayerClient;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.calranor.rawwar.GameActivity;
import com.calranor.rawwar.GameActivityTest;

import engine.Engine;
import engine.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Amazon's game services, driven directly (MARKET_PROVIDER is Google Play). */
@RunWith(RobolectricTestRunner.class)
public class GameUtilsAmazonTest
{
    private GameActivity m_activity;

    @Before
    public void setUp() throws Exception
    {
        m_activity = GameActivityTest.launchGame();
        Engine.reset();
    }

    /** GameCircle started as GameUtils starts it on resume, then signed in from the sign-in page. */
    private GameUtilsAmazonServices signedInGameCircle() throws Exception
    {
        PlayerClient.setLocalPlayer("amzn-player-1", "Ann");
        GameUtilsAmazonServices gameCircle = new GameUtilsAmazonServices(m_activity);
        gameCircle.onResume();
        assertTrue(Host.waitFor("GameUtils.onLoginStatus(false", 5000));
        gameCircle.Authenticate();
        assertTrue(Host.waitFor("GameUtils.onLoginStatus(true, amzn-player-1, Ann, , 0)", 5000));
        return gameCircle;
    }

    @Test
    public void gameCircleSignsInFromItsSignInPage() throws Exception
    {
        GameUtilsAmazonServices gameCircle = signedInGameCircle();

        assertTrue(gameCircle.IsLoggedIn());
        assertTrue(GameUtils.s_bIsAuthenticatedOnGameServices);
    }

    @Test
    public void gameCircleScoresWithNoneYetComeAsZero() throws Exception
    {
        GameUtilsAmazonServices gameCircle = signedInGameCircle();
        String board = "board" + System.nanoTime();

        gameCircle.LoadScoresForCategory(board);
        assertTrue(Host.waitFor("GameUtils.onLoadLeaderboardScore(" + board + ", 0, 0)", 5000));
        gameCircle.ReportScoreForCategory(board, 50);
        gameCircle.LoadScoresForCategory(board);
        assertTrue(Host.waitFor("GameUtils.onLoadLeaderboardScore(" + board + ", 50, 1)", 5000));
    }

    @Test
    public void gameCircleAchievementsTakeTheirProgress() throws Exception
    {
        GameUtilsAmazonServices gameCircle = signedInGameCircle();
        String id = "ach" + System.nanoTime();
        gameCircle.ReportAchievementIdentifier(id, 100.0f, 1);
        gameCircle.LoadAchievements();

        final boolean[] unlocked = { false };
        new AchievementsClient(new PlayerClient()).getAchievements().setCallback(new AGResponseCallback<GetAchievementsResponse>() {
            public void onComplete(GetAchievementsResponse response)
            {
                for (com.amazon.ags.api.achievements.Achievement achievement : response.getAchievementsList())
                    unlocked[0] |= achievement.isUnlocked();
            }
        });
        Host.settle();
        assertTrue(unlocked[0]);
    }

    @Test
    public void loginWithAmazonNeedsAnAmazonAccount() throws Exception
    {
        GameUtilsAmazonForAndroidServices login = new GameUtilsAmazonForAndroidServices(m_activity);
        AmazonAuthorizationManager.setStandInAccount(null, null);
        login.Authenticate();
        assertEquals(1, Engine.heardCalls("GameUtils.onLoginStatus(false, , , , 0)").size());
        assertFalse(login.IsLoggedIn());

        AmazonAuthorizationManager.setStandInAccount("amzn1.account.ann", "Ann");
        login.Authenticate();
        assertEquals(1, Engine.heardCalls("GameUtils.onLoginStatus(true, amzn1.account.ann, Ann, ").size());
        assertTrue(login.IsLoggedIn());

        login.onStart();
        String refreshed = Engine.heardCalls("GameUtils.onLoginStatus(true").get(1);
        assertTrue(refreshed, refreshed.contains(", Atza|"));
    }
}
