/*
 * Reports changes to the local user's own room status: revoked, kicked and banned send "room_left"
 * with that reason, and membershipGranted sends the same "room_joined"/"granted" that
 * JoinRoomRunnable sends after a join. adminGranted and events not overridden do nothing.
 */
package com.calranor.rawwar;

import org.jivesoftware.smackx.muc.DefaultUserStatusListener;

class RoomUserStatusListener extends DefaultUserStatusListener {
    @Override
    public void membershipRevoked() {
        ChatManager.chatResponse("room_left", "revoked", ChatManager.authenticateTimeMillis);
    }

    @Override
    public void adminGranted() {
    }

    @Override
    public void membershipGranted() {
        ChatManager.chatResponse("room_joined", "granted", ChatManager.authenticateTimeMillis);
    }

    @Override
    public void kicked(String actor, String reason) {
        ChatManager.chatResponse("room_left", "kicked", ChatManager.authenticateTimeMillis);
    }

    @Override
    public void banned(String actor, String reason) {
        ChatManager.chatResponse("room_left", "banned", ChatManager.authenticateTimeMillis);
    }
}
