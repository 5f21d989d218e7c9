/*
 * Ignores the sensor angle it is given and rereads the display rotation on each sensor event,
 * keeping the last value it saw in activity.rotation.
 */
package com.solsatra.gl;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

/**
 * Tells native code when the display rotation differs from the one the activity last saw.
 */
final class OrientationListener extends OrientationEventListener {
	final GL2JNIActivity activity;

	OrientationListener(final Context context, final GL2JNIActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onOrientationChanged(final int orientation) {
		final int rotation = ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getRotation();
		// Sensor events that leave the rotation unchanged are dropped, so native code hears each
		// change once.
		if (rotation != this.activity.rotation) {
			this.activity.rotation = rotation;
			GL2JNILib.orientationChanged(rotation);
		}
	}
}
