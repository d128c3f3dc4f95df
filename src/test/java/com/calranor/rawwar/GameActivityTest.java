package com.calranor.rawwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import engine.Engine;
import engine.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.calranor.SplashScreenActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
    /** The main expansion file Google Play would have put on the device. */
    static File expansionFile()
    {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/com.calranor.battleofheroes/main.1.com.calranor.battleofheroes.obb");
    }

    /** Starts GameActivity with its expansion file on the device, as a launch from the home screen. */
    public static ActivityController<GameActivity> launchGameController() throws Exception
    {
        expansionFile().getParentFile().mkdirs();
        expansionFile().createNewFile();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        Host.settle();
        return controller;
    }

    public static GameActivity launchGame() throws Exception
    {
        return launchGameController().get();
    }

    @Before
    public void setUp()
    {
        Engine.reset();
    }

    @Test
    public void launchStartsTheGameWithAHiddenConsoleAndForwardsEvents() throws Exception
    {
        final List<Integer> events = new ArrayList<Integer>();
        GameActivity.ActivityEventsListener listener = new GameActivity.ActivityEventsListener() {
            public boolean onHandleActivityEvent(int event, Activity activity, Intent data, int arg1, int arg2)
            {
                events.add(event);
                return false;
            }
        };
        GameActivity.RegisterEventsListener(listener, GameActivity.ACTIVITY_EVENT_START);
        GameActivity activity = launchGame();
        GameActivity.UnregisterEventsListener(listener);

        assertNotNull(activity.mView);
        assertEquals(activity.mlayout, activity.mView.getParent());
        assertFalse(activity.isNetworkLogVisible());
        assertEquals(expansionFile().getAbsolutePath(), GameActivity.m_mountedPath);
        assertEquals(List.of(GameActivity.ACTIVITY_EVENT_START), events);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, Engine.heardCalls("GameSurfaceView.nativeBackKeyPressed").size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFirstLaunchOfTheProcessShowsTheSplash() throws Exception
    {
        java.lang.reflect.Field first = GameActivity.class.getDeclaredField("isFirstTimeSplashScreen");
        first.setAccessible(true);
        first.set(null, true);

        GameActivity activity = launchGame();

        assertEquals(SplashScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        launchGame();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutTheExpansionFileTheLicenceRefusalStopsTheDownload() throws Exception
    {
        expansionFile().delete();

        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Host.settle();

        assertNull(activity.mView);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("licensed"));
    }

    @Test
    public void deviceProfileScoresAKnownDeviceAndNullForAnUnknownOne() throws Exception
    {
        GameActivity activity = launchGame();
        ShadowBuild.setModel("Nexus 5");
        Globals.m_GPU_Model = "Adreno (TM) 330";
        activity.checkDeviceProfile();
        assertTrue(ShadowLog.getLogsForTag("GameActivity").stream().anyMatch(log -> log.msg.equals("Device score in Activity totalScore 78")));
        assertTrue(ShadowLog.getLogsForTag("GameActivity").stream().anyMatch(log -> log.msg.equals("Device score in Activity type  high")));

        ShadowLog.clear();
        ShadowBuild.setModel("Unknown phone");
        activity.checkDeviceProfile();
        assertTrue(ShadowLog.getLogsForTag("GameActivity").stream().anyMatch(log -> log.msg.equals("PS is Null")));
    }
}
