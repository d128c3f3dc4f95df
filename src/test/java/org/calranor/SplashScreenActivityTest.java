/*
 * Checks that the splash activity shows its layout, then finishes exactly 3000 ms after it is
 * created. Time is advanced on the main looper, measured from the uptime read just before the
 * activity was built.
 */
package org.calranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest
{
    @Test
    public void showsItsLayoutThenFinishesAfterThreeSeconds()
    {
        // The uptime is taken before setup, so the wait below counts from creation and not from
        // the moment the assertions start.
        long created = SystemClock.uptimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
        // The content view holds exactly one child, the layout the activity set.
        assertEquals(1, content.getChildCount());

        // The looper is idled up to 2999 ms after creation. For example, if setup took 5 ms, this
        // idles for 2994 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2999 - SystemClock.uptimeMillis()));
        assertFalse(splash.isFinishing());

        // One more millisecond reaches 3000 ms, and the activity is then finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(splash.isFinishing());
    }
}
