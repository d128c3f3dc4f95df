/*
 * Engine stand-in: the native methods of GameActivity.
 */
package engine;

import com.calranor.rawwar.GameActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowActivity
{
    @Implementation
    protected static void onChartboostInterstitialShown()
    {
        Engine.heard("GameActivity.onChartboostInterstitialShown");
    }

    @Implementation
    protected static boolean getRequestFinishActivity()
    {
        Engine.heard("GameActivity.getRequestFinishActivity");
        return Engine.s_requestFinishActivity;
    }

    @Implementation
    protected static void setRequestFinishActivity()
    {
        Engine.heard("GameActivity.setRequestFinishActivity");
        Engine.s_requestFinishActivity = true;
    }
}
