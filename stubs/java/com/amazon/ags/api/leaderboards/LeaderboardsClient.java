/*
 * Stand-in for Amazon GameCircle (a game service, not served here): only what the project calls.
 */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.player.PlayerClient;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.HashMap;
import java.util.Map;

/** The signed-in player's best scores, in memory; a board with no score answers -1. */
public class LeaderboardsClient
{
    private static final Map<String, Long> s_scores = new HashMap<String, Long>();
    private final PlayerClient m_players;

    public LeaderboardsClient(PlayerClient players)
    {
        m_players = players;
    }

    public void showLeaderboardsOverlay()
    {
    }

    public AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String leaderboardId, LeaderboardFilter filter)
    {
        GetPlayerScoreResponse response;
        if (!m_players.isSignedIn())
            response = new GetPlayerScoreResponse(true, -1, -1);
        else if (!s_scores.containsKey(leaderboardId))
            response = new GetPlayerScoreResponse(false, -1, -1);
        else
            response = new GetPlayerScoreResponse(false, s_scores.get(leaderboardId), 1);
        return new AGResponseHandle<GetPlayerScoreResponse>(response);
    }

    public void submitScore(String leaderboardId, long score)
    {
        if (m_players.isSignedIn() && (!s_scores.containsKey(leaderboardId) || s_scores.get(leaderboardId) < score))
            s_scores.put(leaderboardId, score);
    }
}
