/*
 * Logs in on a thread from ChatManager.login, adding the listener first so the authenticated
 * callback is seen; failures, including a connection cleared by disconnect, are only logged, with
 * no response sent.
 */
package com.calranor.rawwar;

import org.calranor.UbiDebug;

class LoginRunnable implements Runnable {
    private final String username;
    private final String password;
    private final String nick;

    LoginRunnable(String username, String password, String nick) {
        this.username = username;
        this.password = password;
        this.nick = nick;
    }

    public void run()
    {
        try {
            ChatManager.connection.addConnectionListener(new LoginConnectionListener());
            ChatManager.connection.login(username,password,nick);

        } catch (Exception e) {
            UbiDebug.e(ChatManager.TAG, e.getMessage(), e);
        }
    }
}
