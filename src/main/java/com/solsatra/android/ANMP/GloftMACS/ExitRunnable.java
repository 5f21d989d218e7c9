/*
 * A Runnable whose run() only calls GL2JNILib.destroy(), so each run repeats that request.
 */
package com.solsatra.android.ANMP.GloftMACS;

import com.solsatra.gl.GL2JNILib;

/**
 * The first exit task that GameActivity.scheduleExit posts: tells native code to destroy the game.
 */
final class ExitRunnable implements Runnable {
	final GameActivity activity;

	ExitRunnable(final GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		GL2JNILib.destroy();
	}
}
