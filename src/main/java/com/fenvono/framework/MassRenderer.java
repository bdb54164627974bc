/*
 * Passes the GL thread's surface creation, size changes and frame draws on to the engine, each as
 * a call to a native method of the same name. The pause, resume, focus and destroy methods forward
 * to the engine the same way when they are called.
 */
package com.fenvono.framework;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL thread's surface and frame calls, and the activity's pause, focus and destroy
 * states, on to the engine.
 */
public class MassRenderer implements GLSurfaceView.Renderer
{
    public MassRenderer(MassAndroidActivity activity, MassGLSurfaceView view)
    {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        nativeSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        nativeSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        nativeDrawFrame();
    }

    public void onPause()
    {
        nativePause();
    }

    public void onResume()
    {
        nativeResume();
    }

    public void onPauseFocus()
    {
        nativePauseFocus();
    }

    public void onResumeFocus()
    {
        nativeResumeFocus();
    }

    public void onDestroy()
    {
        nativeDestroy();
    }

    /**
     * The native methods are resolved from the MassAndroid library, which the activity's static
     * block loads.
     */
    private native void nativeSurfaceCreated();
    private native void nativeSurfaceChanged(int width, int height);
    private native void nativeDrawFrame();
    private native void nativePause();
    private native void nativeResume();
    private native void nativePauseFocus();
    private native void nativeResumeFocus();
    private native void nativeDestroy();
}
