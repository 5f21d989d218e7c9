/*
 * Builds one main OpenGL ES context plus a number of extra contexts that share its objects, and
 * stores them all on the GL2JNIView. The native library sets how many extras to try. Each extra
 * gets a pbuffer config that matches the main config and is tested by making it current. The
 * view's arrays and the native count are cut down to the extras that worked. destroyContext tells
 * native code first, then frees the extras, then the main context, and then clears the view's EGL
 * fields.
 */
package com.solsatra.gl;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class MultiContextFactory implements EglContextFactory {
	final GL2JNIView view;

	MultiContextFactory(final GL2JNIView view) {
		this.view = view;
	}

	@Override
	public final EGLContext createContext(final EGL10 egl, final EGLDisplay eglDisplay,
			final EGLConfig eglConfig) {
		Log.w(GL2JNIView.logTag, "creating OpenGL ES 2.0 context(s)");
		GL2JNIView.checkEglError("Before eglCreateContext", egl);
		final EGLContext context = egl.eglCreateContext(eglDisplay, eglConfig,
				EGL10.EGL_NO_CONTEXT, new int[] { GL2JNIView.contextClientVersion,
						2, EGL10.EGL_NONE });
		// These are stored before the error check, so the view keeps the display and egl even when
		// creation fails.
		this.view.eglDisplay = eglDisplay;
		this.view.egl = egl;
		int modifiedNumberOfExtraContexts = GL2JNILib.getNumExtraContext();
		// On failure nothing below runs, and the main context result is returned as it is.
		if (GL2JNIView.checkEglError("After eglCreateContext", egl)
				&& context != null) {
			// Slot 0 holds the main context and the window surface; extras go in slots 1 to N.
			this.view.eglContexts = new EGLContext[modifiedNumberOfExtraContexts + 1];
			this.view.eglSurfaces = new EGLSurface[modifiedNumberOfExtraContexts + 1];
			this.view.eglContexts[0] = context;
			// This is whatever window surface the view holds now; WindowSurfaceFactory keeps slot
			// 0 up to date later.
			this.view.eglSurfaces[0] = this.view.eglSurface;
			final int[] temp = new int[1];
			// Name and value pairs. Every zero value is copied from the main config. The
			// surface-type value EGL_PBUFFER_BIT is nonzero, so it is kept as given and stops the
			// fill loop.
			final int[] attributes = { EGL10.EGL_ALPHA_SIZE, 0,
					EGL10.EGL_RED_SIZE, 0, EGL10.EGL_GREEN_SIZE, 0,
					EGL10.EGL_BLUE_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 0,
					EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_RENDERABLE_TYPE, 0,
					EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE };

			// Fill the zero values with the attributes of the main config
			int n = 1;
			// Trace: n takes the values 1, 3, … 13, filling the seven zero values (alpha to
			// renderable type). The loop stops at n = 15, the surface-type value.
			while (attributes[n] == 0) {
				egl.eglGetConfigAttrib(eglDisplay, eglConfig,
						attributes[n - 1], temp);
				attributes[n] = temp[0];
				n += 2;
			}
			// With a null array and a size of 0, this call only writes the number of matching
			// configs into temp[0].
			egl.eglChooseConfig(eglDisplay, attributes, null, 0, temp);

			int commonContextsSuccess = 0;
			EGLConfig extraConfig = null;
			if (!GL2JNIView
					.checkEglError("After count config for extra", egl)
					|| temp[0] <= 0) {// abort
				// When no config matches, the pbuffer loop below does not run and the arrays
				// shrink to the main slot only.
				modifiedNumberOfExtraContexts = 0;
			} else {
				final EGLConfig[] eglConfigs = new EGLConfig[temp[0]];
				egl.eglChooseConfig(eglDisplay, attributes, eglConfigs,
						eglConfigs.length, temp);
				if (GL2JNIView.checkEglError(
						"After choose config for extra", egl)
						&& temp[0] == eglConfigs.length) {
					// n drops to 13, so the loop below checks the six sizes at values 1 to 11
					// exactly. The renderable-type pair at 12 and 13 is checked separately as a
					// bitmask.
					n -= 2;
					int configIndex = 0;
					while (configIndex < eglConfigs.length) {
						int matches = 1;
						for (int i = 1; i < n; i += 2) {
							egl.eglGetConfigAttrib(eglDisplay, eglConfigs[configIndex],
									attributes[i - 1], temp);
							if (temp[0] != attributes[i]) {
								matches = 0;
								break;
							}
						}
						if (matches != 0) {
							egl.eglGetConfigAttrib(eglDisplay, eglConfigs[configIndex],
									attributes[n - 1], temp);
							// It is enough to share any renderable-type bit with the main config,
							// and the first config that passes is used.
							if ((attributes[n] & temp[0]) != 0) {
								extraConfig = eglConfigs[configIndex];
								break;
							}
						}
						configIndex++;
					}
					if (extraConfig == null) {
						modifiedNumberOfExtraContexts = 0;
					}
				} else {
					throw new RuntimeException("something is terribly wrong");
				}
			}
			// Each pass either adds one success or lowers the target by one, so the loop ends
			// after at most the requested number of passes.
			while (commonContextsSuccess < modifiedNumberOfExtraContexts) {
				final EGLSurface pbuffer = egl
						.eglCreatePbufferSurface(eglDisplay, extraConfig,
								GL2JNIView.pbufferAttribs);
				EGLContext extraContext = null;
				// Cleared only after the extra is made current; a failed attempt is cleaned up.
				boolean failed = true;
				if (GL2JNIView.checkEglError(
						"After eglCreatePbufferSurface for extra "
								+ commonContextsSuccess, egl)
						&& pbuffer != null
						&& pbuffer != EGL10.EGL_NO_SURFACE) {
					// Passing the main context as the third argument makes this extra share
					// objects with it.
					extraContext = egl.eglCreateContext(eglDisplay,
							eglConfig, context, new int[] {
									GL2JNIView.contextClientVersion, 2,
									EGL10.EGL_NONE });
					if (!GL2JNIView.checkEglError("After eglCreateContext extra "
							+ commonContextsSuccess, egl)
							|| extraContext == null
							|| extraContext == EGL10.EGL_NO_CONTEXT) {

					} else {
						// Making the extra current tests that it works. It stays current until the
						// unbind at the end.
						boolean madeCurrent = this.view.egl.eglMakeCurrent(
								this.view.eglDisplay, pbuffer,
								pbuffer, extraContext);
						if (!GL2JNIView
								.checkEglError(
										"After try eglMakeCurrent for extra "
												+ commonContextsSuccess, egl)
								|| !madeCurrent) {
						} else {
							failed = false;
							++commonContextsSuccess;
							// The increment comes first, so the first extra lands in slot 1 and
							// slot 0 keeps the main context.
							this.view.eglContexts[commonContextsSuccess] = extraContext;
							this.view.eglSurfaces[commonContextsSuccess] = pbuffer;
						}
					}
				}
				if (failed) {
					if (pbuffer != null) {
						egl.eglDestroySurface(eglDisplay,
								pbuffer);
					}
					if (extraContext != null) {
						egl.eglDestroyContext(eglDisplay, extraContext);
					}
					// A failed extra is not retried; the target drops by one instead.
					--modifiedNumberOfExtraContexts;
				}
			}
			// Successes are packed from slot 1, so copying the first target + 1 entries keeps
			// every one of them. Native code is then told the lower count.
			if (modifiedNumberOfExtraContexts != this.view.eglContexts.length - 1) {
				final EGLContext[] eglContexts = new EGLContext[modifiedNumberOfExtraContexts + 1];
				final EGLSurface[] eglSurfaces = new EGLSurface[modifiedNumberOfExtraContexts + 1];
				System.arraycopy(this.view.eglContexts, 0, eglContexts, 0,
						modifiedNumberOfExtraContexts + 1);
				System.arraycopy(this.view.eglSurfaces, 0, eglSurfaces, 0,
						modifiedNumberOfExtraContexts + 1);
				this.view.eglContexts = eglContexts;
				this.view.eglSurfaces = eglSurfaces;
				GL2JNILib.setNumExtraContext(modifiedNumberOfExtraContexts);
			}
			// Releases the last extra made current, so no context is current on this thread
			// afterwards.
			this.view.egl.eglMakeCurrent(this.view.eglDisplay,
					EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_CONTEXT);
		}
		Log.w(GL2JNIView.logTag, String.format(
				"created 1 main OpenGL ES 2.0 context and %d extra OpenGL ES 2.0 context(s)",
				modifiedNumberOfExtraContexts));
		// The main context is returned no matter how many extras were created.
		return context;
	}

	@Override
	public final void destroyContext(final EGL10 egl,
			final EGLDisplay eglDisplay, final EGLContext eglContext) {
		GL2JNILib.stateChanged(false);
		// Starts at slot 1 to skip the main context, and frees each extra context together with
		// its pbuffer.
		for (int i = 1; i < this.view.eglContexts.length; ++i) {
			Log.w(GL2JNIView.logTag, String.format(
					"destroying extra OpenGL ES 2.0 context number %d / %d",
					i, this.view.eglContexts.length - 1));
			egl.eglDestroyContext(eglDisplay, this.view.eglContexts[i]);
			egl.eglDestroySurface(eglDisplay, this.view.eglSurfaces[i]);
		}
		Log.w(GL2JNIView.logTag, "destroying main OpenGL ES 2.0 context");
		// The main context goes last, and the window surface is left for WindowSurfaceFactory to
		// destroy.
		egl.eglDestroyContext(eglDisplay, eglContext);
		// With the arrays null, WindowSurfaceFactory skips slot 0, and the next createContext
		// builds new arrays.
		this.view.eglContexts = null;
		this.view.eglSurfaces = null;
		this.view.eglDisplay = null;
		this.view.egl = null;
		Log.w(GL2JNIView.logTag, "Done destroying contexts");
	}
}
