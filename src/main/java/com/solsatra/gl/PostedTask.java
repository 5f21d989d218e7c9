/*
 * Keeps the activity it was built with and, each time it runs, calls only finish() on it.
 */
package com.solsatra.gl;

/**
 * The exit task that scheduleExit posts: finishes the activity.
 */
final class PostedTask implements Runnable {
	final GL2JNIActivity activity;

	PostedTask(final GL2JNIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.finish();
	}
}
