/*
 * Engine stand-in: the native methods of GameUtils.
 */
package engine;

import org.calranor.GameUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameUtils.class)
public class ShadowGameUtils
{
    @Implementation
    protected static void onLoginStatus(boolean success, String playerId, String playerName, String token, int status)
    {
        Engine.heard("GameUtils.onLoginStatus", success, playerId, playerName, token, status);
    }

    @Implementation
    protected static void onLoadLeaderboardScore(String category, int score, int rank)
    {
        Engine.heard("GameUtils.onLoadLeaderboardScore", category, score, rank);
    }

    @Implementation
    protected static void onLoginSucceed()
    {
        Engine.heard("GameUtils.onLoginSucceed");
    }

    @Implementation
    protected static void onSignOut()
    {
        Engine.heard("GameUtils.onSignOut");
    }
}
