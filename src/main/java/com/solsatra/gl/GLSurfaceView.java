/*
 * UI-thread callbacks and the render thread share state only through this view's monitor:
 * callbacks set flags and notifyAll, and the thread rechecks them in waitUntilReady before every
 * frame. The factories, chooser and depth flag are read in create(), so set them before
 * setRenderer starts the thread. The released flag lets pause() and surfaceDestroyed() block until
 * EGL is let go.
 */
package com.solsatra.gl;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * SurfaceView whose render thread owns the EGL context and window surface. While the surface
 * exists, has a size and the view is not paused, the thread builds them through the factories and
 * calls the renderer: onSurfaceCreated() once they are new, onSurfaceChanged(w, h) when the size is
 * new, and onDrawFrame() once a frame before eglSwapBuffers. pause() and a destroyed surface release
 * both and wait until that is done. The thread ends when the view is detached from its window.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	public int eglContextClientVersion;
	private EglConfigChooser configChooser;
	private EglContextFactory contextFactory;
	private EglWindowSurfaceFactory windowSurfaceFactory;
	private boolean depthConfig;
	private RenderCallbacks renderer;
	private RenderThread renderThread;

	// Shared with the render thread, guarded by this view.
	private boolean hasSurface, paused, exited, sizeChanged;
	/**
	 * Starts true so waits before the first frame return at once; the thread clears it before each
	 * frame and sets it again in release().
	 */
	private boolean released = true;
	private int width, height;

	public GLSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setEGLConfigChooser(EglConfigChooser chooser) {
		this.configChooser = chooser;
	}

	public void setEGLContextFactory(EglContextFactory factory) {
		this.contextFactory = factory;
	}

	public void setEGLWindowSurfaceFactory(EglWindowSurfaceFactory factory) {
		this.windowSurfaceFactory = factory;
	}

	/**
	 * Whether the config asked for when no chooser is set has a depth buffer.
	 */
	public void enableDepthConfig(boolean enabled) {
		this.depthConfig = enabled;
	}

	public void setRenderer(RenderCallbacks renderer) {
		if (this.contextFactory == null)
			this.contextFactory = new DefaultEglContextFactory(this);
		this.renderer = renderer;
		startRenderThread();
	}

	private void startRenderThread() {
		this.renderThread = new RenderThread();
		this.renderThread.start();
	}

	public synchronized void pause() {
		this.paused = true;
		notifyAll();
		// Returns once EGL is released, unless it is called from the render thread, the thread has
		// ended, or the wait is interrupted.
		waitUntilReleased();
	}

	public synchronized void resume() {
		this.paused = false;
		notifyAll();
	}

	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder) {
		this.hasSurface = true;
		notifyAll();
	}

	@Override
	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		this.width = w;
		this.height = h;
		// Set even for an unchanged size, so each surfaceChanged yields one onSurfaceChanged on
		// the next frame.
		this.sizeChanged = true;
		notifyAll();
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		this.hasSurface = false;
		notifyAll();
		// Waits so the EGL surface is destroyed before the holder's surface goes away.
		waitUntilReleased();
	}

	/**
	 * A view that is attached again after a detach gets a new render thread.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		synchronized (this) {
			if (this.exited && this.renderer != null) {
				this.exited = false;
				startRenderThread();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		synchronized (this) {
			this.exited = true;
			notifyAll();
		}
		try {
			// No join on the render thread itself, which would wait for itself forever.
			if (this.renderThread != null && Thread.currentThread() != this.renderThread)
				this.renderThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		super.onDetachedFromWindow();
	}

	private void waitUntilReleased() {
		while (!this.released && this.renderThread.isAlive() && Thread.currentThread() != this.renderThread) {
			try {
				// wait() gives up the monitor so the render thread can run release().
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private final class RenderThread extends Thread {
		EGL10 egl;
		EGLDisplay display;
		EGLContext context;
		EGLSurface surface;

		RenderThread() {
			super("GLThread");
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				while (waitUntilReady()) {
					// Null after each release, so a returning surface gets a new context and
					// surface.
					if (this.context == null)
						create();
					int w, h;
					boolean resized;
					// Size and flag are taken together, so a surfaceChanged that arrives during
					// this frame is kept for the next one.
					synchronized (GLSurfaceView.this) {
						resized = sizeChanged;
						sizeChanged = false;
						w = width;
						h = height;
					}
					if (resized)
						renderer.onSurfaceChanged(w, h);
					renderer.onDrawFrame();
					this.egl.eglSwapBuffers(this.display, this.surface);
				}
			} catch (InterruptedException e) {
				Log.w("GLF", "render thread interrupted");
			} finally {
				// release() calls notifyAll, which needs this monitor, and wakes any pause() or
				// surfaceDestroyed() caller still waiting.
				synchronized (GLSurfaceView.this) {
					release();
				}
			}
		}

		/**
		 * Releases the context and surface while the thread may not draw, and returns false once
		 * the view is detached.
		 */
		private boolean waitUntilReady() throws InterruptedException {
			synchronized (GLSurfaceView.this) {
				// For example, after surfaceCreated but before surfaceChanged the height is still
				// 0, so the thread keeps waiting.
				while (!exited && (!hasSurface || paused || width <= 0 || height <= 0)) {
					release();
					GLSurfaceView.this.wait();
				}
				// false marks EGL in use for the coming frame; on exit it is true, which frees any
				// waiters.
				released = exited;
				return !exited;
			}
		}

		private void create() {
			this.egl = (EGL10) EGLContext.getEGL();
			this.display = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			this.egl.eglInitialize(this.display, new int[2]);
			EGLConfig config;
			if (configChooser != null) {
				config = configChooser.chooseConfig(this.egl, this.display);
			} else {
				EGLConfig[] configs = new EGLConfig[1];
				// Key and value pairs ended by EGL_NONE: 16 depth bits when depth is enabled, else
				// 0; only the first match is kept.
				this.egl.eglChooseConfig(this.display, new int[] { EGL10.EGL_DEPTH_SIZE, depthConfig ? 16 : 0,
						EGL10.EGL_NONE }, configs, 1, new int[1]);
				config = configs[0];
			}
			this.context = contextFactory.createContext(this.egl, this.display, config);
			this.surface = windowSurfaceFactory.createWindowSurface(this.egl, this.display, config, getHolder());
			this.egl.eglMakeCurrent(this.display, this.surface, this.surface, this.context);
			renderer.onSurfaceCreated();
			synchronized (GLSurfaceView.this) {
				// A new context has seen no size yet, so its first frame calls onSurfaceChanged
				// even when the size has not changed.
				sizeChanged = true;
			}
		}

		private void release() {
			if (this.context != null) {
				// Unbinds first so neither the surface nor the context is current when they are
				// destroyed.
				this.egl.eglMakeCurrent(this.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				windowSurfaceFactory.destroySurface(this.egl, this.display, this.surface);
				contextFactory.destroyContext(this.egl, this.display, this.context);
				this.egl.eglTerminate(this.display);
				// Nulling context makes the next ready frame rebuild everything, and makes a
				// second release skip EGL.
				this.context = null;
				this.surface = null;
			}
			released = true;
			GLSurfaceView.this.notifyAll();
		}
	}
}
