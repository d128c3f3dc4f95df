/*
 * Tests Google Play Games sign-in, scores, achievements and sign-out as the engine sees them
 * through the static GameUtils calls. Every result is checked through the engine calls heard for
 * GameUtils, such as onLoginStatus, or through the game-services client. Sign-in finishes
 * asynchronously, so each test waits through Host.waitFor or Host.settle before it asserts. A test
 * must sign in with signIn first when its step needs a signed-in player.
 */
package org.calranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calranor.rawwar.GameActivity;
import com.calranor.rawwar.GameActivityTest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;

import engine.Engine;
import engine.Host;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Google Play Games, as the engine drives it through GameUtils. */
@RunWith(RobolectricTestRunner.class)
public class GameUtilsTest
{
    private GameActivity m_activity;

    @Before
    public void setUp() throws Exception
    {
        m_activity = GameActivityTest.launchGame();
        // The helper is static, as in a process; each test starts signed out.
        GameUtils.Unauthenticate();
        // This reset clears any status calls left by Unauthenticate, so a later
        // heardCalls(...).get(0) finds this test's own sign-in.
        Engine.reset();
    }

    private void signIn(String account) throws Exception
    {
        // A device account must exist before Authenticate, or sign-in reports false, as
        // withoutAGoogleAccountSignInFails shows.
        GoogleApiClient.addDeviceAccount(m_activity, account);
        GameUtils.Authenticate();
        // waitFor gives the asynchronous sign-in up to 5000 ms to report a true status. The test
        // fails at this point if sign-in does not finish.
        assertTrue(Host.waitFor("GameUtils.onLoginStatus(true", 5000));
    }

    /** Steps of each achievement of the signed-in player, -1 for an unlocked one, as Play Games keeps them. */
    private Map<String, Integer> achievementSteps() throws Exception
    {
        // A separate client connection reads what Play Games itself stores, so what GameUtils
        // believes it reported does not affect the result.
        GoogleApiClient client = new GoogleApiClient(m_activity);
        client.connect();
        final Map<String, Integer> steps = new HashMap<String, Integer>();
        PendingResult<Achievements.LoadAchievementsResult> result = Games.Achievements.load(client, false);
        result.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
            public void onResult(Achievements.LoadAchievementsResult loaded)
            {
                for (Iterator<Achievement> it = loaded.getAchievements().iterator(); it.hasNext();)
                {
                    Achievement achievement = it.next();
                    steps.put(achievement.getAchievementId(), achievement.getState() == Achievement.STATE_UNLOCKED ? -1 : achievement.getCurrentSteps());
                }
            }
        });
        // The result callback fills the map asynchronously, so settling must come before the
        // return. Without it the map would come back empty.
        Host.settle();
        return steps;
    }

    @Test
    public void signingInWithAGoogleAccountReportsThePlayerAndToken() throws Exception
    {
        signIn("ann@example.com");

        String status = Engine.heardCalls("GameUtils.onLoginStatus(true").get(0);
        // The status fields are: a player id of "g" followed by hex, the name, a 36-character
        // token of hex digits and dashes, and a final 0.
        assertTrue(status, status.matches("engine <- GameUtils.onLoginStatus\\(true, g[0-9a-f]+, ann, [0-9a-f-]{36}, 0\\)"));
        assertTrue(GameUtils.IsLoggedIn());

        GameUtils.Unauthenticate();
        assertFalse(GameUtils.IsLoggedIn());
        // Signing out reports false exactly once, with every field empty.
        assertEquals(1, Engine.heardCalls("GameUtils.onLoginStatus(false, , , , 0)").size());
    }

    @Test
    public void aRefusedTokenIsInvalidatedAndAFreshOneReported() throws Exception
    {
        signIn("ann@example.com");
        // The fourth field of the status call is the token. For example, "...onLoginStatus(true,
        // g1a, name, TOKEN, 0)" split on ", " gives TOKEN at index 3.
        String refusedToken = Engine.heardCalls("GameUtils.onLoginStatus(true").get(0).split(", ")[3];
        Engine.reset();

        GameUtils.InvalidateTokenAndResign();
        assertTrue(Host.waitFor("GameUtils.onLoginStatus(true", 5000));
        // The new sign-in has to report a token that differs from the refused one.
        assertFalse(Engine.heardCalls("GameUtils.onLoginStatus(true").get(0).contains(refusedToken));
    }

    @Test
    public void afterDeinitializeAuthenticateSignsInAnew() throws Exception
    {
        signIn("ann@example.com");
        GameUtils.Deinitialize();
        Engine.reset();

        GameUtils.Authenticate();
        assertTrue(Host.waitFor("GameUtils.onLoginStatus(true, g", 5000));
        // After Deinitialize, signing in again reports only through onLoginStatus, with no
        // onLoginSucceed call.
        assertTrue(Engine.heardCalls("GameUtils.onLoginSucceed()").isEmpty());
    }

    @Test
    public void withoutAGoogleAccountSignInFails() throws Exception
    {
        GameUtils.Authenticate();

        assertTrue(Host.waitFor("GameUtils.onLoginStatus(false, , , , 0)", 5000));
        assertFalse(GameUtils.IsLoggedIn());
    }

    @Test
    public void aReportedScoreIsLoadedBack() throws Exception
    {
        signIn("ann@example.com");
        GameUtils.ReportScoreForCategory("board_wins", 120);
        GameUtils.LoadScoresForCategory("board_wins");

        // The score 120 is the only one on the leaderboard, so it loads back at rank 1.
        assertTrue(Host.waitFor("GameUtils.onLoadLeaderboardScore(board_wins, 120, 1)", 5000));
    }

    @Test
    public void loadedAchievementsTakeIncrementsAndUnlocksButNotUnknownIds() throws Exception
    {
        // The nanoTime suffix gives each run its own achievement ids, so definitions made by other
        // tests can't collide with these ones.
        String id = "ach" + System.nanoTime();
        Games.defineAchievement(id + "steps", Achievement.TYPE_INCREMENTAL, 10);
        Games.defineAchievement(id + "win", Achievement.TYPE_STANDARD, 1);
        signIn("ann@example.com");
        GameUtils.LoadAchievements();
        Host.settle();
        // "late" is defined only after LoadAchievements, so GameUtils never loaded it.
        Games.defineAchievement(id + "late", Achievement.TYPE_STANDARD, 1);

        // The incremental achievement has 10 steps, so 3 steps (30%) leaves it at 3. The standard
        // achievement at 100% unlocks, which reads back as -1.
        GameUtils.ReportAchievementIdentifier(id + "steps", 30.0f, 3);
        GameUtils.ReportAchievementIdentifier(id + "win", 100.0f, 1);
        GameUtils.ReportAchievementIdentifier(id + "late", 100.0f, 1);

        Map<String, Integer> steps = achievementSteps();
        assertEquals(3, (int) steps.get(id + "steps"));
        assertEquals(-1, (int) steps.get(id + "win"));
        // The report for an id GameUtils did not load is dropped, so "late" stays at 0 steps.
        assertEquals(0, (int) steps.get(id + "late"));
    }

    @Test
    public void aReconnectRequiredResultSignsOut() throws Exception
    {
        signIn("ann@example.com");
        // Request code 1 with a reconnect-required result and no data has to produce exactly one
        // onSignOut and leave the player signed out.
        m_activity.onActivityResult(1, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);

        assertEquals(1, Engine.heardCalls("GameUtils.onSignOut()").size());
        assertFalse(GameUtils.IsLoggedIn());
    }
}
