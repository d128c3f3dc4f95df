/*
 * Reports other occupants joining or leaving, using the text after the last slash of the
 * occupant's address as the id; a string with no slash is passed whole.
 */
package com.calranor.rawwar;

import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;

class RoomParticipantStatusListener extends DefaultParticipantStatusListener {

    @Override
    public void joined(String participant) {
        String userid = participant.substring(participant.lastIndexOf("/") + 1);
        ChatManager.chatResponse("user_joined", userid, ChatManager.authenticateTimeMillis);
    }

    @Override
    public void left(String participant) {
        String userid = participant.substring(participant.lastIndexOf("/")+1);
        ChatManager.chatResponse("user_left",userid, ChatManager.authenticateTimeMillis);
    }
}
