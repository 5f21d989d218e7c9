/*
 * Creates and destroys the EGL rendering context for a GLSurfaceView. The client version is read
 * from the view each time a context is made. A failed destroy is logged with the display, the
 * context and the thread ID, and then thrown as a RuntimeException.
 */
package com.solsatra.gl;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

final class DefaultEglContextFactory implements EglContextFactory {
	final GLSurfaceView view;
	private int eglContextClientVersion;

	DefaultEglContextFactory(final GLSurfaceView view) {
		this.view = view;
		this.eglContextClientVersion = 12440;
	}

	@Override
	public final EGLContext createContext(final EGL10 egl,
			final EGLDisplay eglDisplay, final EGLConfig eglConfig) {
		// The list holds one name and value pair, ended by EGL_NONE; the value is the view's
		// current setting.
		final int[] attribs = { this.eglContextClientVersion, this.view.eglContextClientVersion,
				EGL10.EGL_NONE };

		// A view version of 0 passes a null attribute list, so EGL uses its defaults, and
		// EGL_NO_CONTEXT means the new context shares objects with no other context.
		return egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, this.view.eglContextClientVersion == 0 ? null : attribs);
	}

	@Override
	public final void destroyContext(final EGL10 egl,
			final EGLDisplay eglDisplay, final EGLContext eglContext) {
		if (!egl.eglDestroyContext(eglDisplay, eglContext)) {
			Log.e("GLF", "DefaultContextFactory display:" + eglDisplay
					+ " context: " + eglContext);
			Log.i("GLF",
					"DefaultContextFactory tid="
							+ Thread.currentThread().getId());
			throw new RuntimeException("eglDestroyContext failed: ");
		}
	}
}
