/*
 * Stand-in for Amazon GameCircle (a game service, not served here): only what the project calls.
 */
package com.amazon.ags.api.achievements;

public class Achievement
{
    private final float m_progress;

    Achievement(float progress)
    {
        m_progress = progress;
    }

    public float getProgress()
    {
        return m_progress;
    }

    public boolean isUnlocked()
    {
        return m_progress >= 100.0f;
    }
}
