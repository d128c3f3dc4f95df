/*
 * Stand-in for Google Play services (a game and sign-in service, not served here): only what the
 * project calls.
 */
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer
{
    private List<Achievement> m_achievements;

    public AchievementBuffer(List<Achievement> achievements)
    {
        m_achievements = achievements;
    }

    public int getCount()
    {
        return m_achievements.size();
    }

    public Iterator<Achievement> iterator()
    {
        return m_achievements.iterator();
    }

    public void close()
    {
        m_achievements = java.util.Collections.emptyList();
    }
}
