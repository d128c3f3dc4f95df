/*
 * Joins a chat room on a thread started by ChatManager.joinRoom. It checks the shared muc and
 * connection fields again, because they can change between the thread starting and running.
 * Listeners are added before joining, so events from the join itself are caught. On any caught
 * failure, muc goes back to null, so a later joinRoom can try again.
 */
package com.calranor.rawwar;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.calranor.UbiDebug;

class JoinRoomRunnable implements Runnable {
    private final String room;

    JoinRoomRunnable(String room) {
        this.room = room;
    }

    public void run()
    {
        if ( ChatManager.muc == null && ChatManager.connection != null ) {
            ChatManager.muc = new MultiUserChat(ChatManager.connection, room);
            ChatManager.muc.addUserStatusListener(new RoomUserStatusListener());
            ChatManager.muc.addParticipantStatusListener(new RoomParticipantStatusListener());
            PacketListener myListener = new RoomMessageListener();
            ChatManager.muc.addMessageListener(myListener);

            DiscussionHistory history = new DiscussionHistory();
            // Asks the server to replay at most 50 earlier stanzas on join.
            history.setMaxStanzas(50);
            try {
                // Joins with userId as the room nickname and an empty password; the
                // NullPointerException catch below covers a null nickName reaching isEmpty.
                ChatManager.muc.join(ChatManager.userId, "", history, ChatManager.connection.getPacketReplyTimeout());
                if ( !ChatManager.nickName.isEmpty() )
                    ChatManager.muc.changeNickname(ChatManager.nickName);
                ChatManager.chatResponse("room_joined", "granted", ChatManager.authenticateTimeMillis);
                return;
            } catch (XMPPException.XMPPErrorException e) {
                UbiDebug.e(ChatManager.TAG, e.getMessage(), e);
            } catch (SmackException.NoResponseException e) {
                UbiDebug.e(ChatManager.TAG, e.getMessage(), e);
            } catch (SmackException.NotConnectedException e) {
                UbiDebug.e(ChatManager.TAG, e.getMessage(), e);
            } catch (NullPointerException e) {
                UbiDebug.e(ChatManager.TAG, e.getMessage(), e);
            }
            ChatManager.muc = null;
        }
    }
}
