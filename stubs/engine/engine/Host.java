/*
 * What Android and the other apps on the device do for the app, where Robolectric leaves it to
 * its caller: running the services the app starts, Google Play's billing service and purchase
 * screen, sound (SoundPool loads that finish, a music player that takes the assets), and letting
 * the main looper and background tasks settle. Used by the console and the tests.
 */
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.calranor.rawwar.GameActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

public class Host
{
    private static int s_startId = 0;
    /** The services started and not stopped, by class, with the start id each was last given. */
    private static final Map<Class<?>, ServiceController<? extends Service>> s_running = new HashMap<Class<?>, ServiceController<? extends Service>>();
    private static final Map<Class<?>, Integer> s_lastStartIds = new HashMap<Class<?>, Integer>();

    /** Puts Google Play's billing service (its stand-in) on the device, for the app to bind. */
    public static void installPlayStoreBilling()
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), new InAppBillingService(app));
    }

    /** Lets the music player take any asset, as a one-second track. */
    public static void installMusicPlayback()
    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** A SoundPool whose loads from assets each report themselves loaded, as Android does once decoded. */
    @Implements(SoundPool.class)
    public static class LoadingSoundPool extends ShadowSoundPool
    {
        @RealObject private SoundPool m_pool;
        private SoundPool.OnLoadCompleteListener m_listener = null;
        private int m_lastSoundId = 0;

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority)
        {
            int soundId = ++m_lastSoundId;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (m_listener != null)
                    m_listener.onLoadComplete(m_pool, soundId, 0);
            });
            return soundId;
        }

        @Override
        @Implementation
        protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener)
        {
            super.setOnLoadCompleteListener(listener);
            m_listener = listener;
        }
    }

    /** Plays Google Play's purchase screen: it ends with the result its intent carries. */
    private static void finishPurchaseScreens()
    {
        Activity activity = GameActivity.m_gameActivity;
        if (activity == null)
            return;
        ShadowActivity.IntentForResult screen;
        while ((screen = shadowOf(activity).getNextStartedActivityForResult()) != null)
        {
            if (InAppBillingService.ACTION_PURCHASE_SCREEN.equals(screen.intent.getAction()))
                shadowOf(activity).receiveResult(screen.intent, screen.intent.getIntExtra("resultCode", Activity.RESULT_CANCELED),
                        (Intent) screen.intent.getParcelableExtra("result"));
        }
    }

    /**
     * Starts each service the app asked for, as Android would: a service that runs gets the start
     * command, and one that has stopped itself (stopSelf, or stopSelf with its latest start id) is
     * destroyed, and made anew for a later start.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException
    {
        Iterator<Map.Entry<Class<?>, ServiceController<? extends Service>>> running = s_running.entrySet().iterator();
        while (running.hasNext())
        {
            Map.Entry<Class<?>, ServiceController<? extends Service>> entry = running.next();
            Service service = entry.getValue().get();
            // A service of an earlier test's device is only forgotten.
            boolean thisDevice = service.getApplication() == RuntimeEnvironment.getApplication();
            if (thisDevice && !shadowOf(service).isStoppedBySelf() && shadowOf(service).getStopSelfId() != s_lastStartIds.get(entry.getKey()))
                continue;
            if (thisDevice)
                entry.getValue().destroy();
            running.remove();
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
        {
            // Robolectric lists the intents of bound services here too; those have no component.
            if (intent.getComponent() == null)
                continue;
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (!s_running.containsKey(service))
                s_running.put(service, Robolectric.buildService(service, intent).create());
            s_lastStartIds.put(service, ++s_startId);
            s_running.get(service).withIntent(intent).startCommand(0, s_startId);
        }
    }

    /** Runs what is due on the main looper and the started services until quiet for a moment. */
    public static void settle() throws Exception
    {
        for (int i = 0; i < 10; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            finishPurchaseScreens();
            Thread.sleep(20);
        }
    }

    /** Settles until a call starting with this text is heard, for at most timeoutMs. */
    public static boolean waitFor(String call, long timeoutMs) throws Exception
    {
        long end = System.nanoTime() + timeoutMs * 1000000L;
        while (Engine.heardCalls(call).isEmpty() && System.nanoTime() < end)
            settle();
        return !Engine.heardCalls(call).isEmpty();
    }
}
