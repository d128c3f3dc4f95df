package com.calranor.rawwar;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's view. The engine draws into it: its renderer hands the surface's creation, size and
 * each frame to native code, and touches go there too.
 */
class GameSurfaceView extends GLSurfaceView
{
    public GameSurfaceView(Context context)
    {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(new GameRenderer());
    }

    /**
     * Called by GameActivity.onStop, which GLSurfaceView itself does not know about.
     */
    public void onStop()
    {
        nativeOnStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int index = event.getActionIndex();
        nativeOnTouch(event.getActionMasked(), event.getPointerId(index), event.getX(index), event.getY(index));
        return true;
    }

    private static class GameRenderer implements GLSurfaceView.Renderer
    {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            // Read here because GL strings are only available with a current context.
            Globals.m_GPU_Vendor = gl.glGetString(GL10.GL_VENDOR);
            Globals.m_GPU_Model = gl.glGetString(GL10.GL_RENDERER);
            nativeOnSurfaceCreated();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            nativeOnSurfaceChanged(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl)
        {
            nativeOnDrawFrame();
        }
    }

    public static native void nativeOnSurfaceCreated();
    public static native void nativeOnSurfaceChanged(int width, int height);
    public static native void nativeOnDrawFrame();
    public static native void nativeOnTouch(int action, int pointerId, float x, float y);
    public static native void nativeOnStop();
    public static native void nativeBackKeyPressed();
}
