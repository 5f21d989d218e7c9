/*
 * GLSurfaceView's create() calls it after eglInitialize; with none set, the view asks EGL for one
 * config using its depth setting.
 */
package com.solsatra.gl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the EGL config that the render thread creates its context and surfaces with.
 */
public interface EglConfigChooser {
	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
