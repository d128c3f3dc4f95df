/*
 * Drives ChatManager's static calls the way the engine does and checks the replies it sends back,
 * read as recorded engine call text through Host.waitFor and Engine.heardCalls. Each test starts
 * from a reset engine, a launched game and a connection to localhost on port 5222. tearDown drops
 * the second account, disconnects ChatManager and clears ChatManager.muc, so no room carries over
 * to the next test. Login waits for connect, and joining waits for authentication, which
 * logInAndJoin checks in turn. A second connection made directly with Smack plays the other
 * participant, so each side is checked from the other.
 */
package com.calranor.rawwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.Engine;
import engine.Host;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chat through ChatManager as the engine calls it, against the local prosody that
 * chat/start-server.sh starts (accounts player1 and player2 on localhost).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest
{
    /**
     * Room address on the server's conference service; occupants show as ROOM + "/" + nick, which
     * aNewNickIsSeenByTheOthers relies on.
     */
    private static final String ROOM = "lobby@conference.localhost";
    /**
     * Only otherPlayerJoins creates this connection; it stays null in tests that never need a
     * second player, which tearDown checks.
     */
    private XMPPTCPConnection m_other = null;

    @Before
    public void setUp() throws Exception
    {
        // Clears recorded engine calls before launch, so heardCalls counts only this test's
        // replies.
        Engine.reset();
        GameActivityTest.launchGame();
        ChatManager.init();
        ChatManager.connect("localhost", 5222);
        // Every test begins connected; setup fails if no "connected, ok" reply arrives within the
        // timeout.
        assertTrue(Host.waitFor("ChatManager.chatResponse(connected, ok", 10000));
    }

    @After
    public void tearDown() throws Exception
    {
        if (m_other != null)
            m_other.disconnect();
        ChatManager.disconnect();
        // The result is not asserted because a test may already have disconnected, as
        // leavingTheRoomThenDisconnecting does.
        Host.waitFor("ChatManager.chatResponse(disconnected", 3000);
        // muc is a static field of ChatManager, so it is reset here to keep one test's room from
        // reaching the next.
        ChatManager.muc = null;
    }

    private void logInAndJoin() throws Exception
    {
        ChatManager.login("player1", "secret1", "Hero");
        assertTrue(Host.waitFor("ChatManager.chatResponse(authenticated, ok", 10000));
        ChatManager.joinRoom(ROOM);
        assertTrue(Host.waitFor("ChatManager.chatResponse(room_joined, granted", 10000));
    }

    /** The second account, in the room under the nick p2. */
    private MultiUserChat otherPlayerJoins() throws Exception
    {
        m_other = new XMPPTCPConnection(new ConnectionConfiguration("localhost", 5222));
        m_other.connect();
        m_other.login("player2", "secret2", "test");
        MultiUserChat room = new MultiUserChat(m_other, ROOM);
        room.join("p2");
        return room;
    }

    @Test
    public void aPortWhereNothingListensFailsToConnect() throws Exception
    {
        // Binding to port 0 lets the system pick a free port; closing the socket leaves nothing
        // listening on it, so this connect must report fail.
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        int freePort = socket.getLocalPort();
        socket.close();
        ChatManager.connect("localhost", freePort);
        assertTrue(Host.waitFor("ChatManager.chatResponse(connected, fail", 10000));
    }

    @Test
    public void connectingAgainKeepsTheNewConnection() throws Exception
    {
        // A second connect while already connected; the loop settles the host up to 100 times
        // until a second "connected, ok" is heard, then logging in and joining shows the newer
        // connection works.
        ChatManager.connect("localhost", 5222);
        for (int i = 0; i < 100 && Engine.heardCalls("ChatManager.chatResponse(connected, ok").size() < 2; i++)
            Host.settle();
        logInAndJoin();
    }

    @Test
    public void aWrongPasswordIsNotAuthenticated() throws Exception
    {
        ChatManager.login("player1", "wrong", "Hero");
        // The prefix stops before ", ok", so no authenticated reply of any outcome may arrive
        // within the timeout.
        assertFalse(Host.waitFor("ChatManager.chatResponse(authenticated", 3000));
    }

    @Test
    public void messagesGoBothWaysInTheRoom() throws Exception
    {
        logInAndJoin();
        MultiUserChat room = otherPlayerJoins();
        final BlockingQueue<String> heardByOther = new LinkedBlockingQueue<String>();
        room.addMessageListener(new PacketListener() {
            public void processPacket(Packet packet)
            {
                // Packets without a body are not queued, so only text messages are compared.
                if (((Message) packet).getBody() != null)
                    heardByOther.add(((Message) packet).getBody());
            }
        });

        // Unique, so that a message kept in the room's history from an earlier run cannot pass.
        String hello = "hello from p2 " + System.nanoTime();
        room.sendMessage(hello);
        // Matching the body's start picks this test's message among any history the room replays;
        // the first matching call is then parsed as JSON.
        assertTrue(Host.waitFor("ChatManager.chatResponse(message, {\"body\":\"" + hello + "\"", 10000));
        String call = Engine.heardCalls("ChatManager.chatResponse(message, {\"body\":\"" + hello + "\"").get(0);
        JSONObject message = Engine.jsonIn(call);
        // Both fields carry the sender's room nick p2, not the account name player2.
        assertEquals("p2", message.getString("userId"));
        assertEquals("p2", message.getString("nick"));
        assertTrue(message.getLong("timeStamp") > 0);

        String reply = "hello from Hero " + System.nanoTime();
        ChatManager.sendMessage(reply);
        String heard;
        // Polls until the reply arrives or a poll times out and returns null; other messages
        // arriving first are skipped.
        do
            heard = heardByOther.poll(10, TimeUnit.SECONDS);
        while (heard != null && !heard.equals(reply));
        assertEquals(reply, heard);
    }

    @Test
    public void otherParticipantsJoiningAndLeavingAreReported() throws Exception
    {
        logInAndJoin();
        MultiUserChat room = otherPlayerJoins();
        // Joining by the second account is reported with its nick as the argument.
        assertTrue(Host.waitFor("ChatManager.chatResponse(user_joined, p2", 10000));

        room.leave();
        // Leaving the room is reported the same way, again by nick.
        assertTrue(Host.waitFor("ChatManager.chatResponse(user_left, p2", 10000));
    }

    @Test
    public void aNewNickIsSeenByTheOthers() throws Exception
    {
        logInAndJoin();
        MultiUserChat room = otherPlayerJoins();
        ChatManager.changeNickName("Knight");

        // The rename reaches the other connection asynchronously, so the host is settled up to 100
        // times until the new occupant address appears.
        for (int i = 0; i < 100 && !room.getOccupants().contains(ROOM + "/Knight"); i++)
            Host.settle();
        assertTrue(room.getOccupants().toString(), room.getOccupants().contains(ROOM + "/Knight"));
        // The old nick must be gone, so the change is a rename and not a second occupant.
        assertFalse(room.getOccupants().contains(ROOM + "/Hero"));
    }

    @Test
    public void leavingTheRoomThenDisconnecting() throws Exception
    {
        logInAndJoin();
        ChatManager.leaveRoom();
        // leaveRoom is expected to clear ChatManager.muc once done; the loop waits for that.
        for (int i = 0; i < 100 && ChatManager.muc != null; i++)
            Host.settle();
        assertEquals(null, ChatManager.muc);

        ChatManager.disconnect();
        assertTrue(Host.waitFor("ChatManager.chatResponse(disconnected, ok", 10000));
        List<String> authenticated = Engine.heardCalls("ChatManager.chatResponse(authenticated");
        // One authenticated reply over the whole test shows that leaving and disconnecting caused
        // no further authentication.
        assertEquals(1, authenticated.size());
    }
}
