/*
 * Stand-in for Amazon GameCircle (a game service, not served here): only what the project calls.
 */
package com.amazon.ags.api.achievements;

import java.util.List;

public class GetAchievementsResponse
{
    private final List<Achievement> m_achievements;

    GetAchievementsResponse(List<Achievement> achievements)
    {
        m_achievements = achievements;
    }

    public boolean isError()
    {
        return m_achievements == null;
    }

    public List<Achievement> getAchievementsList()
    {
        return m_achievements;
    }
}
