/*
 * Stand-in for Amazon GameCircle (a game service, not served here): only what the project calls.
 */
package com.amazon.ags.api.player;

import com.amazon.ags.api.AGResponseHandle;

/**
 * The player is signed out until the sign-in page signs in the local player that the set-up call
 * named; the sign-in lasts across clients, as on a device.
 */
public class PlayerClient
{
    private static Player s_localPlayer = null;
    private static Player s_signedInPlayer = null;
    private AGSignedInListener m_listener = null;

    /** The stand-in's set-up call: the GameCircle player on this device, or null for none. */
    public static void setLocalPlayer(String playerId, String alias)
    {
        s_localPlayer = playerId == null ? null : new Player(playerId, alias);
        s_signedInPlayer = null;
    }

    public void setSignedInListener(AGSignedInListener listener)
    {
        m_listener = listener;
    }

    public boolean isSignedIn()
    {
        return s_signedInPlayer != null;
    }

    public AGResponseHandle<RequestPlayerResponse> getLocalPlayer(Object... userData)
    {
        return new AGResponseHandle<RequestPlayerResponse>(new RequestPlayerResponse(s_signedInPlayer, userData));
    }

    public void signIn()
    {
        if (s_localPlayer == null || s_signedInPlayer != null)
            return;
        s_signedInPlayer = s_localPlayer;
        if (m_listener != null)
            m_listener.onSignedInStateChange(true);
    }
}
