/*
 * What Android does for the app and Robolectric leaves to its caller: running the services the
 * app starts, and letting the main looper and background tasks settle. Used by the console and
 * the tests.
 */
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Host
{
    private static int s_startId = 0;

    /** Starts each service the app asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException
    {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
        {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, ++s_startId);
        }
    }

    /** Runs what is due on the main looper and the started services until quiet for a moment. */
    public static void settle() throws Exception
    {
        for (int i = 0; i < 10; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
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
