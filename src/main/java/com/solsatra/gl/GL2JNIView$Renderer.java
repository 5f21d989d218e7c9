package com.solsatra.gl;

import android.util.Log;

/**
 * Passes size changes to resize. Every onPause callback runs one native step(), and onResume
 * reports the active state through stateChanged(true).
 */
final class GL2JNIView$Renderer implements RenderCallbacks {

    private GL2JNIView$Renderer() {
    }

    private static void onSurfaceLost() {
        Log.e(GL2JNIView.logTag, String.format("Renderer::onSurfaceLost()"));
    }

    @Override
    public final void onSizeChanged(int w, int h) {
        Log.d(GL2JNIView.logTag,
                String.format("Renderer::onSurfaceChanged(%d, %d)",
                        new Object[] { Integer.valueOf(w), Integer.valueOf(h) }));
        GL2JNILib.resize(w, h);
    }

    @Override
    public final void onPause() {
        GL2JNILib.step();
    }

    @Override
    public final void onResume() {
        Log.d(GL2JNIView.logTag,
                String.format("Renderer::onSurfaceCreated()", new Object[0]));
        GL2JNILib.stateChanged(true);
    }

    /**
     * Lets the view construct the renderer while the no-argument constructor stays private.
     */
    GL2JNIView$Renderer(byte marker) {
        this();
    }
}
