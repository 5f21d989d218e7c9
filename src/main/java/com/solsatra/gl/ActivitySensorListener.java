package com.solsatra.gl;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

/**
 * Sensor callback tied to a GL2JNIActivity; accuracy changes are ignored and accelerometer and
 * gyroscope readings go to native code.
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
		final float[] v = sensorEvent.values;
		if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			GL2JNILib.accelerometerEvent(v[0], v[1], v[2]);
		else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE)
			GL2JNILib.gyroscopeEvent(v[0], v[1], v[2]);
	}
}
