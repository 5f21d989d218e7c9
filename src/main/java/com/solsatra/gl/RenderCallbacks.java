package com.solsatra.gl;

/**
 * What the render thread tells the renderer: each frame, a new surface, and a new size (width, then
 * height).
 */
public interface RenderCallbacks {
	void onDrawFrame();

	void onSurfaceCreated();

	void onSurfaceChanged(final int width, final int height);
}
