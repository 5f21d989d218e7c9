package com.solsatra.gl;

/**
 * Pause, resume and resize hooks. Sizes arrive as width, then height.
 */
public interface RenderCallbacks {
	void onPause();

	void onResume();

	void onSizeChanged(final int width, final int height);
}
