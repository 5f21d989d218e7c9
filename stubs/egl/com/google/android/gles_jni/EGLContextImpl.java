package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * EGL device stand-in (tests only): a context that is a plain handle. It comes before
 * android-all's class on the test class path, whose GL needs the GPU's native library.
 */
public class EGLContextImpl extends EGLContext {
	final long handle;

	public EGLContextImpl(long handle) {
		this.handle = handle;
	}

	@Override
	public GL getGL() {
		// This class gives null, where the platform's context returns its GL object.
		return null;
	}
}
