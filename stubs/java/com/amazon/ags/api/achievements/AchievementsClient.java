/*
 * Stand-in for Amazon GameCircle (a game service, not served here): only what the project calls.
 */
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.player.PlayerClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The signed-in player's achievement progress, in memory. */
public class AchievementsClient
{
    /**
     * Keeps progress only in memory, in one static map shared by all clients;
     * showAchievementsOverlay shows nothing, unlike GameCircle's overlay.
     */
    private static final Map<String, Float> s_progress = new LinkedHashMap<String, Float>();
    private final PlayerClient m_players;

    public AchievementsClient(PlayerClient players)
    {
        m_players = players;
    }

    public AGResponseHandle<GetAchievementsResponse> getAchievements()
    {
        List<Achievement> list = null;
        if (m_players.isSignedIn())
        {
            list = new ArrayList<Achievement>();
            for (float progress : s_progress.values())
                list.add(new Achievement(progress));
        }
        return new AGResponseHandle<GetAchievementsResponse>(new GetAchievementsResponse(list));
    }

    public void updateProgress(String achievementId, float percentComplete)
    {
        if (m_players.isSignedIn() && (!s_progress.containsKey(achievementId) || s_progress.get(achievementId) < percentComplete))
            s_progress.put(achievementId, Math.min(percentComplete, 100.0f));
    }

    public void showAchievementsOverlay()
    {
    }
}
