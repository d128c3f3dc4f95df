/*
 * Turns each room message into a JSON string with body, userId, nick and timeStamp, and passes it
 * to chatResponse under the command "message".
 */
package com.calranor.rawwar;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.nick.packet.Nick;
import org.json.JSONException;
import org.json.JSONObject;
import org.calranor.UbiDebug;

class RoomMessageListener implements PacketListener {
    @Override
    public void processPacket(Packet packet) {
        if ( packet instanceof Message ) {
            Message msg = (Message) packet;
            String body = msg.getBody();

            Nick nick = (Nick) msg.getExtension("nick", "http://jabber.org/protocol/nick");

            String from = msg.getFrom();

            // The id is the text after the last slash: "lobby/alice" gives "alice", and with no
            // slash lastIndexOf returns -1, so the whole string is kept.
            String userid = from.substring(from.lastIndexOf("/") + 1);
            String nickName;
            if ( nick == null )
                nickName = userid;
            else
                nickName = nick.getName();

            long timeMilis;
            // History replayed on join carries a delay stamp with the original send time; live
            // messages fall back to the local clock.
            DelayInformation inf = (DelayInformation) msg.getExtension("x", "jabber:x:delay");
            if (inf != null)
                timeMilis = inf.getStamp().getTime();
            else {
                //message has just been received
                timeMilis = System.currentTimeMillis();
            }
            try {
                JSONObject jsonMsg = new JSONObject();
                jsonMsg.put("body", body);
                jsonMsg.put("userId", userid);
                jsonMsg.put("nick", nickName);
                jsonMsg.put("timeStamp", timeMilis);
                ChatManager.chatResponse("message", jsonMsg.toString(), ChatManager.authenticateTimeMillis);
            } catch (JSONException e) {
                UbiDebug.e(ChatManager.TAG, e.getMessage(), e);
            }
        }
    }
}
