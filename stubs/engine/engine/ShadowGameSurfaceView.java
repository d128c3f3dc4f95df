/*
 * Engine stand-in: the native methods of GameSurfaceView.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(className = "com.calranor.rawwar.GameSurfaceView")
public class ShadowGameSurfaceView extends ShadowGLSurfaceView
{
    @Implementation
    protected static void nativeOnSurfaceCreated()
    {
        Engine.heard("GameSurfaceView.nativeOnSurfaceCreated");
    }

    @Implementation
    protected static void nativeOnSurfaceChanged(int width, int height)
    {
        Engine.heard("GameSurfaceView.nativeOnSurfaceChanged", width, height);
    }

    @Implementation
    protected static void nativeOnDrawFrame()
    {
        Engine.heard("GameSurfaceView.nativeOnDrawFrame");
    }

    @Implementation
    protected static void nativeOnTouch(int action, int pointerId, float x, float y)
    {
        Engine.heard("GameSurfaceView.nativeOnTouch", action, pointerId, x, y);
    }

    @Implementation
    protected static void nativeOnStop()
    {
        Engine.heard("GameSurfaceView.nativeOnStop");
    }

    @Implementation
    protected static void nativeBackKeyPressed()
    {
        Engine.heard("GameSurfaceView.nativeBackKeyPressed");
    }
}
