/*
 * Covers local notifications scheduled as alarms, and push messages from GCM and ADM, all
 * delivered through broadcasts and the app's own components. Alarms fire as the main looper's
 * clock is advanced. The engine callbacks for local and push notifications are checked through the
 * calls the engine heard. While the game runs, a due notification calls back into the game. While
 * the game is paused, it also shows in the status bar, and several messages are stacked into one
 * entry. setUp resets UbiNotification's static initialised flag, so each test registers again as a
 * new process would.
 */
package org.calranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calranor.rawwar.GameActivity;
import com.calranor.rawwar.GameActivityTest;

import engine.Engine;
import engine.Host;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Local notifications, GCM and ADM push, delivered through the app's components as Android would. */
@RunWith(RobolectricTestRunner.class)
public class UbiNotificationTest
{
    /**
     * The application context, which owns the alarm and notification managers.
     */
    private final Context m_app = RuntimeEnvironment.getApplication();
    private ActivityController<GameActivity> m_game;
    private GameActivity m_activity;

    @Before
    public void setUp() throws Exception
    {
        // The reset comes before launch and Initialise, so the registration calls made in setUp
        // stay heard for the push tests.
        Engine.reset();
        // Auto-scheduling makes scheduled alarms fire as the looper clock moves forward.
        ShadowAlarmManager.setAutoSchedule(true);
        m_game = GameActivityTest.launchGameController();
        m_activity = m_game.get();
        // Initialise registers once a process; each test starts as a new process would.
        Field initialised = UbiNotification.class.getDeclaredField("s_nativelyInitialised");
        initialised.setAccessible(true);
        initialised.set(null, false);
        UbiNotification.Initialise("", "");
        // Settling lets registration finish before any test begins.
        Host.settle();
    }

    private ShadowAlarmManager alarms()
    {
        return shadowOf((AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE));
    }

    private void passSeconds(int seconds) throws Exception
    {
        // The main looper is idled first so due alarms fire. Settling afterwards lets the work
        // they start reach the engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Host.settle();
    }

    @Test
    public void aLocalNotificationFiresTheCallbackWhileTheGameRuns() throws Exception
    {
        UbiNotification.ScheduleLocalNotification(60, "energy", "Your energy is full", "Battle");
        // Each scheduled notification sets one alarm.
        assertEquals(1, alarms().getScheduledAlarms().size());

        passSeconds(59);
        assertTrue(Engine.heardCalls("UbiNotification.LocalNotificationCallback").isEmpty());
        // The alarm fires at exactly 60 seconds, and not at 59.
        passSeconds(1);
        assertTrue(Host.waitFor("UbiNotification.LocalNotificationCallback(energy, 0)", 3000));
    }

    /** The text of the one notification in the status bar, once it says this (bounded wait). */
    private String statusBarText(String expected) throws Exception
    {
        NotificationManager manager = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
        String text = null;
        // Settles up to 50 times until the status bar shows the expected text. The last text seen
        // is returned, which may be null, so the caller's equality check reports a timeout.
        for (int i = 0; i < 50 && !expected.equals(text); i++)
        {
            Host.settle();
            List<Notification> shown = shadowOf(manager).getAllNotifications();
            // There must never be more than one notification entry: messages are stacked into a
            // single entry.
            assertTrue(shown.size() <= 1);
            text = shown.isEmpty() ? null : shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        }
        return text;
    }

    @Test
    public void whileTheGameIsPausedNotificationsGoToTheStatusBar() throws Exception
    {
        m_game.pause();
        UbiNotification.ScheduleLocalNotification(10, "energy", "Your energy is full", "Battle");
        UbiNotification.ScheduleLocalNotification(20, "chest", "A chest is ready", "Battle");

        passSeconds(10);
        assertEquals("Your energy is full", statusBarText("Your energy is full"));
        passSeconds(10);
        // The second notification replaces the single entry with a count summary.
        assertEquals("2 new messages", statusBarText("2 new messages"));
        // The callbacks still reach the engine while the game is paused, one for each
        // notification.
        assertEquals(2, Engine.heardCalls("UbiNotification.LocalNotificationCallback(").size());
    }

    @Test
    public void notificationsDueTogetherAndARescheduledOneShowTheirOwnText() throws Exception
    {
        m_game.pause();
        UbiNotification.ScheduleLocalNotification(10, "energy", "Your energy is full", "Battle");
        UbiNotification.ScheduleLocalNotification(10, "chest", "Old text", "Battle");
        // Scheduling the same id again replaces the earlier notification, so "Old text" must not
        // show and "chest" calls back only once.
        UbiNotification.ScheduleLocalNotification(10, "chest", "A chest is ready", "Battle");

        passSeconds(10);
        assertEquals("2 new messages", statusBarText("2 new messages"));
        NotificationManager manager = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The summary entry keeps each message's own text as a separate line.
        String lines = Arrays.toString(shadowOf(manager).getAllNotifications().get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertTrue(lines, lines.contains("Your energy is full") && lines.contains("A chest is ready"));
        assertEquals(1, Engine.heardCalls("UbiNotification.LocalNotificationCallback(energy").size());
        assertEquals(1, Engine.heardCalls("UbiNotification.LocalNotificationCallback(chest").size());
    }

    @Test
    public void cancellingOneOrAllRemovesTheirAlarms() throws Exception
    {
        UbiNotification.ScheduleLocalNotification(60, "energy", "Your energy is full", "Battle");
        UbiNotification.ScheduleLocalNotification(60, "chest", "A chest is ready", "Battle");
        UbiNotification.ScheduleLocalNotification(60, "quest", "A new quest", "Battle");
        assertTrue(UbiNotification.existsPendingNotificationWithID("energy"));
        assertTrue(UbiNotification.existsPendingNotificationWithID("quest"));

        UbiNotification.CancelScheduledLocalNotification("chest");
        // Cancelling one id removes only its alarm, leaving two of the three.
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertFalse(UbiNotification.existsPendingNotificationWithID("chest"));

        UbiNotification.CancelAllScheduledLocalNotifications();
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertFalse(UbiNotification.existsPendingNotificationWithID("energy"));
        passSeconds(60);
        // Once cancelled, nothing fires even after the full 60 seconds pass.
        assertTrue(Engine.heardCalls("UbiNotification.LocalNotificationCallback").isEmpty());
    }

    @Test
    public void aLaunchFromANotificationIsFlaggedUntilCleared()
    {
        // These extra keys mark how the game was launched. The flags are static on GameActivity.
        m_activity.onNewIntent(new Intent().putExtra("com.calranor.battleofheroes.intent.action.LOCAL_NOTIFICATION", "energy"));
        assertTrue(GameActivity.m_bLaunchedFromLocalNotification);
        assertFalse(GameActivity.m_bLaunchedFromPushNotification);

        m_activity.onNewIntent(new Intent().putExtra("com.calranor.battleofheroes.intent.action.PUSH_NOTIFICATION", "7"));
        // A push launch clears the local flag, so only one flag is set at a time.
        assertFalse(GameActivity.m_bLaunchedFromLocalNotification);
        assertTrue(GameActivity.m_bLaunchedFromPushNotification);
    }

    @Test
    public void gcmRegistersAndItsMessagesReachTheGame() throws Exception
    {
        List<String> stored = Engine.heardCalls("UbiNotification.storePushNotificationInfo(0:");
        // Registration in setUp stores exactly one info call that begins with "0:" and ends with
        // ", 1.0)".
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).endsWith(", 1.0)"));

        m_app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(m_app.getPackageName())
                .putExtra("id", "7").putExtra("message", "Come \"back\"\\").putExtra("level", 3));
        assertTrue(Host.waitFor("UbiNotification.PushNotificationCallback(", 5000));
        String call = Engine.heardCalls("UbiNotification.PushNotificationCallback(").get(0);
        assertTrue(call, call.endsWith(", 0)"));
        JSONObject data = Engine.jsonIn(call);
        assertEquals("7", data.getString("id"));
        assertEquals("Come \"back\"\\", data.getString("message"));
        // The integer extra 3 reaches the game as the string "3".
        assertEquals("3", data.getString("level"));
    }

    @Test
    public void admRegistersAndPassesOnlyMessagesWithTheirChecksum() throws Exception
    {
        // ADM registration is started on its own and reported once it is done.
        UbiPNAmazonIntentService.InitDeviceRegistrationToServer(m_activity, "", "");
        assertTrue(Host.waitFor("UbiNotification.storePushNotificationInfo(amzn1.adm-registration.", 5000));

        Intent wrong = new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(m_app.getPackageName())
                .putExtra("id", "8").putExtra("message", "Raid").putExtra("timeStamp", "1").putExtra("adm_message_md5", "wrong");
        m_app.sendBroadcast(wrong);
        Host.settle();
        // A message whose checksum does not match is dropped and never reaches the game.
        assertTrue(Engine.heardCalls("UbiNotification.PushNotificationCallback").isEmpty());

        Intent right = new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(m_app.getPackageName())
                .putExtra("id", "8").putExtra("message", "Raid").putExtra("timeStamp", "1").putExtra("collapse_key", "raids \"night\"")
                .putExtra("adm_message_md5", "UXFCD56vmi9riilCc6IFzQ==");  // ADM's checksum of id:8,message:Raid,timeStamp:1
        m_app.sendBroadcast(right);
        assertTrue(Host.waitFor("UbiNotification.PushNotificationCallback(", 5000));
        String call = Engine.heardCalls("UbiNotification.PushNotificationCallback(").get(0);
        JSONObject data = Engine.jsonIn(call);
        assertEquals("Raid", data.getString("message"));
        // collapse_key is not part of the checksum, yet it is still passed on, with its quotes
        // kept.
        assertEquals("raids \"night\"", data.getString("collapse_key"));
    }
}
