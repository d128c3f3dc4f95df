package org.calranor;

import static org.junit.Assert.assertTrue;

import com.amazon.ags.api.player.PlayerClient;
import com.calranor.rawwar.GameActivityTest;

import engine.Engine;
import engine.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GameCircle, the game services GameUtils makes on Amazon (MARKET_PROVIDER is Google Play here). */
@RunWith(RobolectricTestRunner.class)
public class GameUtilsAmazonTest
{
    @Test
    public void gameCircleSignsInFromItsSignInPageAndLoadsBackAReportedScore() throws Exception
    {
        GameUtilsAmazonServices gameCircle = new GameUtilsAmazonServices(GameActivityTest.launchGame());
        Engine.reset();
        PlayerClient.setLocalPlayer("amzn-player-1", "Ann");
        // Started on resume, as GameUtils starts it; nobody is signed in yet.
        gameCircle.onResume();
        assertTrue(Host.waitFor("GameUtils.onLoginStatus(false", 5000));
        gameCircle.Authenticate();
        assertTrue(Host.waitFor("GameUtils.onLoginStatus(true, amzn-player-1, Ann, , 0)", 5000));
        assertTrue(gameCircle.IsLoggedIn());

        gameCircle.ReportScoreForCategory("board_wins", 50);
        gameCircle.LoadScoresForCategory("board_wins");
        assertTrue(Host.waitFor("GameUtils.onLoadLeaderboardScore(board_wins, 50, 1)", 5000));
    }
}
