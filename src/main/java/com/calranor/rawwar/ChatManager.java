/*
 * Exposes static calls that drive a Smack XMPP chat client: connect, login, join or leave a room,
 * change nickname, send and disconnect. Each call does its network work on a new thread, and
 * results reach native code through chatResponse(command, param, authenticateTimeMillis). The
 * threads, JoinRoomRunnable and the listeners share the static connection, muc, userId, nickName
 * and authenticateTimeMillis fields. Calls are expected in the order init, connect, login,
 * joinRoom; login and joinRoom silently do nothing while connection is null.
 */
package com.calranor.rawwar;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.proxy.ProxyInfo;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.calranor.UbiDebug;

public class ChatManager {

	/**
	 * Assigned inside the connect thread, not by connect itself, so it can still be null just
	 * after connect returns; disconnect sets it back to null.
	 */
	static XMPPTCPConnection connection = null;

	/**
	 * Non-null while a room is joined or being joined; joinRoom checks it to avoid a second join.
	 */
	static MultiUserChat muc = null;

	private static boolean already_connected = false;

	static String TAG = "ChatManager";

    /**
     * Stays 0 until LoginConnectionListener.authenticated sets it, and is passed with every
     * chatResponse.
     */
    static long authenticateTimeMillis = 0;
    static String userId;
    static String nickName;

    private ChatManager() {
        authenticateTimeMillis = 0;
    }

	public static void init() {
		SmackAndroid.init(GameActivity.m_gameActivity.getApplicationContext());
	}

	/**
	 * If connect() throws, the field keeps the unconnected object and native code gets
	 * "connected"/"fail".
	 */
	public static void connect(final String url, final int port) {

		UbiDebug.d(TAG, "[NETWORK][CHAT] Calling connect!");

		if ( connection != null ) {
			disconnect();
		}

		Thread connectThread = new Thread(new Runnable() {
			public void run()
			{
				ConnectionConfiguration config = new ConnectionConfiguration(url,port, ProxyInfo.forNoProxy());
				UbiDebug.d(TAG, "[NETWORK][CHAT] Starting connection");
				connection = new XMPPTCPConnection(config);
				try {
					connection.connect();
					UbiDebug.d(TAG, "[NETWORK][CHAT] Connected");
					ChatManager.chatResponse("connected", "ok", authenticateTimeMillis);
				} catch (Exception e) {
					UbiDebug.e(TAG, e.getMessage(), e);
					ChatManager.chatResponse("connected", "fail", authenticateTimeMillis);
				}
			}});

		connectThread.start();
	}

	/**
	 * userId and nickName are stored here because JoinRoomRunnable later reads them for the join
	 * and the nickname change.
	 */
	public static void login(String username, String password, String nick)
	{
		if ( connection != null ) {
            userId = username;
            nickName = nick;
			Thread t = new Thread(new LoginRunnable(username, password, nick));
			t.start();
        }
	}

	public static void joinRoom(final String room)
	{
		if ( muc == null && connection != null ) {
			Thread t = new Thread(new JoinRoomRunnable(room));
			t.start();
		}
	}

    /**
     * muc is cleared only after a successful leave; if that fails it stays set and joinRoom keeps
     * ignoring calls.
     */
    public static void leaveRoom()
    {
        if ( muc != null ) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        muc.leave();
                        muc = null;
                    } catch (SmackException.NotConnectedException e) {
                        UbiDebug.e(TAG, e.getMessage(), e);
                    }
                }
            });
            t.start();
        }

    }

    public static void changeNickName(final String nick)
    {
        if ( muc != null ) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        muc.changeNickname(nick);
                    } catch (SmackException.NotConnectedException e) {
                        UbiDebug.e(TAG, e.getMessage(), e);
                    } catch (SmackException.NoResponseException e) {
                        UbiDebug.e(TAG, e.getMessage(), e);
                    } catch (XMPPException.XMPPErrorException e) {
                        UbiDebug.e(TAG, e.getMessage(), e);
                    }
                }
            });
            t.start();
        }

    }

	/**
	 * Does nothing unless the connection is actually connected; muc is dropped without leaving the
	 * room first.
	 */
	public static void disconnect() {

		if ( connection != null && connection.isConnected() ) {
			// Taken off the fields here, so that a connect that follows keeps its own connection.
			final XMPPTCPConnection closing = connection;
			connection = null;
			muc = null;
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if ( closing.isConnected() ) {
							closing.disconnect();
						}
					} catch (SmackException.NotConnectedException e) {
						UbiDebug.e(TAG, e.getMessage(), e);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * The state check runs on the new thread, and a message sent while not joined is dropped
	 * without any response.
	 */
	public static void sendMessage(final String message)
	{
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if ( connection != null && connection.isConnected() && muc != null && muc.isJoined() ) {
					try {
						muc.sendMessage(message);
					} catch (SmackException.NotConnectedException e) {
						UbiDebug.e(TAG, e.getMessage(), e);
					} catch (XMPPException e) {
						UbiDebug.e(TAG, e.getMessage(), e);
					}
				}
			}
		});
		t.start();
	}

	public static native void chatResponse(final String command, final String param, long authenticateTimeMillis);
}
