/*
 * Forwards Smack connection life-cycle events to native chatResponse. authenticated stores the
 * current time in ChatManager.authenticateTimeMillis before reporting, so that response and every
 * later one carry the login time. Closing maps to "disconnected" with "ok" or "error", and a
 * successful reconnection reports "connected"/"reconnection". reconnectingIn and
 * reconnectionFailed only log.
 */
package com.calranor.rawwar;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.calranor.UbiDebug;

class LoginConnectionListener implements ConnectionListener {

    @Override
    public void authenticated(XMPPConnection connection) {
        ChatManager.authenticateTimeMillis = System.currentTimeMillis();
        UbiDebug.d(ChatManager.TAG, "[NETWORK][CHAT][login] authenticated!");
        ChatManager.chatResponse("authenticated", "ok", ChatManager.authenticateTimeMillis);
    }

    @Override
    public void connected(XMPPConnection connection) {
        UbiDebug.d(ChatManager.TAG, "[NETWORK][CHAT][login] connected!");
        ChatManager.chatResponse("connected", "ok", ChatManager.authenticateTimeMillis);
    }

    @Override
    public void connectionClosed() {
        UbiDebug.d(ChatManager.TAG, "[NETWORK][CHAT][login] connectionClosed!");
        ChatManager.chatResponse("disconnected", "ok", ChatManager.authenticateTimeMillis);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        UbiDebug.d(ChatManager.TAG, "[NETWORK][CHAT][login] connectionClosedOnError!");
        ChatManager.chatResponse("disconnected", "error", ChatManager.authenticateTimeMillis);
    }

    @Override
    public void reconnectingIn(int seconds) {
        UbiDebug.d(ChatManager.TAG, "[NETWORK][CHAT][login] reconnectingIn!");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        UbiDebug.d(ChatManager.TAG, "[NETWORK][CHAT][login] reconnectionFailed!");
    }

    @Override
    public void reconnectionSuccessful() {
        UbiDebug.d(ChatManager.TAG, "[NETWORK][CHAT][login] reconnectionSuccessful!");
        ChatManager.chatResponse("connected", "reconnection", ChatManager.authenticateTimeMillis);
    }
}
