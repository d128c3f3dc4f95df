/*
 * Stand-in for Amazon GameCircle (a game service, not served here): only what the project calls.
 */
package com.amazon.ags.api.leaderboards;

public class GetPlayerScoreResponse
{
    private final boolean m_error;
    private final long m_score;
    private final int m_rank;

    GetPlayerScoreResponse(boolean error, long score, int rank)
    {
        m_error = error;
        m_score = score;
        m_rank = rank;
    }

    public boolean isError()
    {
        return m_error;
    }

    public long getScoreValue()
    {
        return m_score;
    }

    public int getRank()
    {
        return m_rank;
    }
}
