/*
 * GLSurfaceView passes its SurfaceHolder as nativeWindow, creates the surface right after the
 * context and binds both; destroySurface runs after unbinding and before the context is destroyed.
 */
package com.solsatra.gl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates the window surface on the view's holder, and destroys it when the view pauses or loses
 * its surface.
 */
public interface EglWindowSurfaceFactory {
	EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow);

	void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
