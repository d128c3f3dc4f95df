/*
 * Tests GameActivity's launch, expansion-file check, splash, back key, network console,
 * interstitial, purchase tracking and event listeners under Robolectric, and gives the other test
 * classes launchGame. launchGameController creates the expansion file where the activity looks for
 * it before building the activity, so launch goes straight to the game; tests that delete the file
 * see the licence and download path instead. GameActivity keeps state in static fields such as
 * s_gamePaused, m_mountedPath and its listener registry, so tests set those fields or unregister
 * what they add.
 */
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
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import engine.Engine;
import engine.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.calranor.SplashScreenActivity;
import org.calranor.UbiConstants;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
    /** The main expansion file Google Play would have put on the device. */
    static File expansionFile()
    {
        // Follows the obb layout: external storage, then
        // Android/obb/<package>/main.<version>.<package>.obb, here with version 1.
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/com.calranor.battleofheroes/main.1.com.calranor.battleofheroes.obb");
    }

    /** Starts GameActivity with its expansion file on the device, as a launch from the home screen. */
    public static ActivityController<GameActivity> launchGameController() throws Exception
    {
        // The file only has to exist, so it is created empty along with its folders.
        expansionFile().getParentFile().mkdirs();
        expansionFile().createNewFile();
        // setup() runs create, start and resume; settling afterwards lets posted work finish
        // before the activity is inspected.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        Host.settle();
        return controller;
    }

    public static GameActivity launchGame() throws Exception
    {
        // Returns only the activity; tests that drive later lifecycle steps use
        // launchGameController.
        return launchGameController().get();
    }

    @Before
    public void setUp()
    {
        // Clears recorded engine calls so each test's counts start at zero.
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
        // Registered only for START, so the single recorded event shows the mask filters out other
        // lifecycle events.
        GameActivity.RegisterEventsListener(listener, GameActivity.ACTIVITY_EVENT_START);
        GameActivity activity = launchGame();
        // Unregistered right after launch so the listener sees no events from later tests.
        GameActivity.UnregisterEventsListener(listener);

        assertNotNull(activity.mView);
        assertEquals(activity.mlayout, activity.mView.getParent());
        assertFalse(activity.isNetworkLogVisible());
        // The mounted path is the absolute path of the file created before launch.
        assertEquals(expansionFile().getAbsolutePath(), GameActivity.m_mountedPath);
        assertEquals(List.of(GameActivity.ACTIVITY_EVENT_START), events);

        // Back goes to the engine as one native call and does not finish the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, Engine.heardCalls("GameSurfaceView.nativeBackKeyPressed").size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFirstLaunchOfTheProcessShowsTheSplash() throws Exception
    {
        // isFirstTimeSplashScreen is a private static field; reflection sets it true so this
        // launch counts as the first of the process.
        java.lang.reflect.Field first = GameActivity.class.getDeclaredField("isFirstTimeSplashScreen");
        first.setAccessible(true);
        first.set(null, true);

        GameActivity activity = launchGame();

        assertEquals(SplashScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        launchGame();
        // getNextStartedActivity removes the intent it returns, so null here means the first
        // activity started nothing after the splash.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutTheExpansionFileTheLicenceRefusalStopsTheDownload() throws Exception
    {
        // Without the file, launch takes the download path; the test expects no game view and a
        // dialog whose message mentions being licensed.
        expansionFile().delete();

        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Host.settle();

        assertNull(activity.mView);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("licensed"));
    }

    @Test
    public void aFinishedDownloadStartsTheGame() throws Exception
    {
        expansionFile().delete();
        // As in a new process: paused, Facebook not set up.
        GameActivity.s_gamePaused = true;
        FacebookManager.uiHelper = null;
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertNull(activity.mView);

        // Behind the licence check: the downloader library delivered the file and reports it.
        expansionFile().getParentFile().mkdirs();
        expansionFile().createNewFile();
        // With the file now present, the downloader's completed state is what starts the game.
        GameActivity.m_expansionDownloader.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);

        // onStart and onResume ran before the game did: startGame does their part.
        assertNotNull(activity.mView);
        assertFalse(GameActivity.s_gamePaused);
        assertNotNull(FacebookManager.uiHelper);
    }

    @Test
    public void deviceProfileScoresAKnownDeviceAndNullForAnUnknownOne() throws Exception
    {
        GameActivity activity = launchGame();
        // Model and GPU string together select a profile; this pair is expected to log a total
        // score of 78 and the type high.
        ShadowBuild.setModel("Nexus 5");
        Globals.m_GPU_Model = "Adreno (TM) 330";
        activity.checkDeviceProfile();
        assertTrue(ShadowLog.getLogsForTag("GameActivity").stream().anyMatch(log -> log.msg.equals("Device score in Activity totalScore 78")));
        assertTrue(ShadowLog.getLogsForTag("GameActivity").stream().anyMatch(log -> log.msg.equals("Device score in Activity type  high")));

        ShadowLog.clear();
        // An unrecognised model gets no profile, which is logged as "PS is Null".
        ShadowBuild.setModel("Unknown phone");
        activity.checkDeviceProfile();
        assertTrue(ShadowLog.getLogsForTag("GameActivity").stream().anyMatch(log -> log.msg.equals("PS is Null")));
    }

    @Test
    public void networkConsoleShowsItsTextOnlyWhileVisible() throws Exception
    {
        GameActivity activity = launchGame();
        TextView console = (TextView) activity.findViewById(com.calranor.battleofheroes.R.id.network_log_text_view);

        // Text added while the console is hidden is kept but not shown; it appears once the
        // console becomes visible.
        activity.addNetworkLog("connected. ");
        assertEquals("", console.getText().toString());
        activity.setNetworkLogVisible(true);
        assertTrue(activity.isNetworkLogVisible());
        assertEquals("connected. ", console.getText().toString());
        activity.addNetworkLog("joined.");
        assertEquals("connected. joined.", console.getText().toString());

        // Clearing empties the shown text while the console is still visible.
        activity.clearNetworkLog();
        assertEquals("", console.getText().toString());
        activity.setNetworkLogVisible(false);
        assertFalse(activity.isNetworkLogVisible());
    }

    @Test
    public void anInterstitialReachesTheEngineAndBackClosesIt() throws Exception
    {
        GameActivity activity = launchGame();

        activity.showInterstitial();
        // Showing the interstitial tells the engine exactly once.
        assertEquals(1, Engine.heardCalls("GameActivity.onChartboostInterstitialShown()").size());
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());

        // While the interstitial is up, back closes it and is not forwarded to the engine.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(interstitial.isShowing());
        assertTrue(Engine.heardCalls("GameSurfaceView.nativeBackKeyPressed").isEmpty());
    }

    @Test
    public void aPurchaseIsTrackedAsOneInAppPurchaseEvent() throws Exception
    {
        launchGame();
        // Arguments are item name, price, user id and currency; one purchase becomes one
        // inapp_purchase event holding one item of quantity 1, whose unit price and revenue both
        // equal the price.
        GameActivity.callHasOffersEvent("gems", 0.99f, 42, "USD");

        MobileAppTracker tracker = MobileAppTracker.getInstance();
        MATEvent event = tracker.events.get(tracker.events.size() - 1);
        assertEquals("inapp_purchase", event.name);
        assertEquals("USD", event.currencyCode);
        assertEquals(0.99f, event.revenue, 0.0);
        assertEquals(1, event.eventItems.size());
        MATEventItem item = event.eventItems.get(0);
        assertEquals("gems", item.item);
        assertEquals(1, item.quantity);
        assertEquals(0.99f, item.unitPrice, 0.0);
        assertEquals(0.99f, item.revenue, 0.0);
        // The integer user id 42 ends up on the tracker as the string "42".
        assertEquals("42", tracker.userId);
    }

    @Test
    public void appInformationComesFromTheManifestAndTheBuild() throws Exception
    {
        launchGame();
        // Version name and market name are read after launch; they come from the manifest and the
        // build.
        assertEquals("1.0", GameActivity.GetPackageVersionName());
        assertEquals("MARKET_GOOGLE_PLAY", UbiConstants.getMarketName());
    }

    /** A listener that counts its events and answers RESULT with the given value. */
    private static class CountingListener implements GameActivity.ActivityEventsListener
    {
        /**
         * Every delivered event, in arrival order.
         */
        final List<Integer> events = new ArrayList<Integer>();
        final boolean handlesResult;

        CountingListener(boolean handlesResult)
        {
            this.handlesResult = handlesResult;
        }

        public boolean onHandleActivityEvent(int event, Activity activity, Intent data, int arg1, int arg2)
        {
            events.add(event);
            return handlesResult;
        }
    }

    @Test
    public void eventListenersRegisterOnceAndAHandledResultEndsTheChain() throws Exception
    {
        // The same listener is registered twice, first for PAUSE and then for PAUSE or STOP; after
        // pause and stop the test expects exactly one PAUSE and no STOP, so the second
        // registration neither adds a copy nor widens the mask.
        CountingListener once = new CountingListener(false);
        GameActivity.RegisterEventsListener(once, GameActivity.ACTIVITY_EVENT_PAUSE);
        GameActivity.RegisterEventsListener(once, GameActivity.ACTIVITY_EVENT_PAUSE | GameActivity.ACTIVITY_EVENT_STOP);
        CountingListener first = new CountingListener(true), second = new CountingListener(true);
        // Both listeners return true for RESULT; whichever receives it first ends the chain, so
        // together they see exactly one event.
        GameActivity.RegisterEventsListener(first, GameActivity.ACTIVITY_EVENT_RESULT);
        GameActivity.RegisterEventsListener(second, GameActivity.ACTIVITY_EVENT_RESULT);

        ActivityController<GameActivity> game = launchGameController();
        // Called on the activity directly, with request code 1, RESULT_OK and no data.
        game.get().onActivityResult(1, Activity.RESULT_OK, null);
        GameActivity.UnregisterEventsListener(first);
        GameActivity.UnregisterEventsListener(second);
        game.pause().stop();
        GameActivity.UnregisterEventsListener(once);
        // once was unregistered, so this further pause must not add to its events.
        game.start().resume().pause();

        assertEquals(List.of(GameActivity.ACTIVITY_EVENT_PAUSE), once.events);
        assertEquals(1, first.events.size() + second.events.size());
    }
}
