/*
 * Stand-in for Amazon GameCircle (a game service, not served here): only what the project calls.
 */
package com.amazon.ags.api.player;

import com.amazon.ags.api.ErrorCode;

public class RequestPlayerResponse
{
    private final Player m_player;
    private final Object[] m_userData;

    RequestPlayerResponse(Player player, Object[] userData)
    {
        m_player = player;
        m_userData = userData;
    }

    public boolean isError()
    {
        return m_player == null;
    }

    public ErrorCode getError()
    {
        return m_player == null ? ErrorCode.AUTHENTICATION_ERROR : null;
    }

    public Object[] getUserData()
    {
        return m_userData;
    }

    public Player getPlayer()
    {
        return m_player;
    }
}
