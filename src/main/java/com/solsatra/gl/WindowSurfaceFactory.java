/*
 * Creates and destroys the EGL window surface for a GL2JNIView. The view's eglSurface field and
 * slot 0 of its eglSurfaces array are kept pointing at the current surface, so the main context
 * from MultiContextFactory stays paired with it.
 */
package com.solsatra.gl;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class WindowSurfaceFactory implements EglWindowSurfaceFactory {
	final GL2JNIView view;

	WindowSurfaceFactory(final GL2JNIView view) {
		this.view = view;
	}

	@Override
	public final EGLSurface createWindowSurface(final EGL10 egl,
			final EGLDisplay eglDisplay, final EGLConfig eglConfig,
			final Object nativeWindow) {
		Log.i(GL2JNIView.logTag, "GL2JNIView::createWindowSurface");
		GL2JNIView.checkEglError("Before create window", egl);
		final EGLSurface surface = egl.eglCreateWindowSurface(
				eglDisplay, eglConfig, nativeWindow, null);
		GL2JNIView.checkEglError("After create window", egl);
		// Whatever eglCreateWindowSurface returned is stored, because the result of the error
		// check is not used.
		this.view.eglSurface = surface;
		// eglSurfaces can be null, for example after MultiContextFactory.destroyContext clears it.
		// In that case only the eglSurface field is updated.
		if (this.view.eglSurfaces != null) {
			this.view.eglSurfaces[0] = surface;
		}
		return surface;
	}

	@Override
	public final void destroySurface(final EGL10 egl,
			final EGLDisplay eglDisplay, final EGLSurface eglSurface) {
		Log.i(GL2JNIView.logTag, "GL2JNIView::destroySurface");
		egl.eglDestroySurface(eglDisplay, eglSurface);
		// Both references are cleared so that neither one points at the destroyed surface.
		this.view.eglSurface = null;
		
		if (this.view.eglSurfaces != null) {
			this.view.eglSurfaces[0] = null;
		}
	}
}
