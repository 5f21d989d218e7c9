package com.solsatra.gl;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

/**
 * Sensor callback tied to a GL2JNIActivity; accuracy changes are ignored and readings are only
 * logged.
 */
final class ActivitySensorListener implements SensorEventListener {
	final GL2JNIActivity activity;

	ActivitySensorListener(final GL2JNIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}
	
	@Override
	public final void onSensorChanged(final SensorEvent sensorEvent) {
		Log.i("Yen","onSensorChanged");
		
	}
}
