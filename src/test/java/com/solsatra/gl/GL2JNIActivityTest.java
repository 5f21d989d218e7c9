/*
 * Checks how GL2JNIActivity links the device to the engine. Sensor listeners follow the engine's
 * enable calls and the activity lifecycle, and sensor readings and rotation reach the engine.
 * sExitGame stops the sensors and clears the static fields. Window, CPU, RAM, disk and resource
 * facts come back through GL2JNILib's static methods. The engine's calls are read back as text
 * from Game.engine(). Every test leaves its controller in the game field so that the @After hook
 * can end it.
 */
package com.solsatra.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.view.Surface;

import com.solsatra.android.ANMP.GloftMACS.Game;
import com.solsatra.android.ANMP.GloftMACS.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIActivityTest {
	ActivityController<GameActivity> game;
	/**
	 * The Robolectric shadow of the game's SensorManager. play sets it; the tests use it to inject
	 * events and to inspect the registered listeners.
	 */
	ShadowSensorManager sensors;

	@After
	public void end() {
		Game.end(game);
	}

	/** Launches the game on a device with the given sensors. */
	Sensor[] play(int... types) {
		game = Game.launch();
		SensorManager manager = (SensorManager) game.get().getSystemService(Context.SENSOR_SERVICE);
		sensors = shadowOf(manager);
		Sensor[] added = new Sensor[types.length];
		for (int i = 0; i < types.length; i++) {
			// A sensor type the device already has is reused rather than added twice, so each
			// index holds the manager's default sensor for the type given at that position.
			if (manager.getDefaultSensor(types[i]) == null)
				sensors.addSensor(ShadowSensor.newInstance(types[i]));
			added[i] = manager.getDefaultSensor(types[i]);
		}
		// The sensors are added before Game.play, so they already exist when the game starts
		// running.
		Game.play(game);
		return added;
	}

	boolean listening(Sensor sensor) {
		// Only the game's own ActivitySensorListener counts; any other listener registered for the
		// sensor is ignored.
		return sensors.getListeners().stream().anyMatch(l -> l instanceof ActivitySensorListener && sensors.hasListener(l, sensor));
	}

	@Test
	public void sensorsFollowTheEngineAndTheLifecycle() {
		play(Sensor.TYPE_ACCELEROMETER);
		// On a device without a gyroscope, the engine's request to enable one must be answered
		// false.
		assertFalse(GL2JNILib.enableGyroscope(true, 60));
		// Ends the first game here so the second play starts fresh; the @After hook then ends the
		// second one.
		Game.end(game);

		Sensor[] both = play(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE);
		GL2JNILib.enableAccelerometer(true, 60);
		assertTrue(GL2JNILib.enableGyroscope(true, 60));
		assertTrue(listening(both[0]) && listening(both[1]));
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(both[0], new float[] { 1, 2, 3 }).build(), both[0]);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(both[1], new float[] { 4, 5, 6 }).build(), both[1]);
		// The values reach the engine unchanged, as one call per sensor type.
		assertTrue(Game.engine().containsAll(java.util.List.of("accelerometerEvent(1, 2, 3)", "gyroscopeEvent(4, 5, 6)")));

		// Pausing unregisters both listeners, and resuming registers them again without the engine
		// enabling them anew.
		game.pause();
		assertFalse(listening(both[0]) || listening(both[1]));
		game.resume();
		assertTrue(listening(both[0]) && listening(both[1]));
		// Disabling from the engine side unregisters the listener at once, even while the activity
		// is resumed.
		GL2JNILib.enableAccelerometer(false, 60);
		assertFalse(listening(both[0]));

		// With the display at ROTATION_90, two readings with gravity on different axes go to every
		// listener, not only the accelerometer's, and exactly one orientationChanged(1) must
		// result.
		shadowOf(game.get().getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(both[0], new float[] { 0, 9.8f, 0 }).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(both[0], new float[] { 9.8f, 0, 0 }).build());
		assertEquals(1, Collections.frequency(Game.engine(), "orientationChanged(1)"));
	}

	@Test
	public void exitStopsSensorsFinishesAndClearsTheStaticState() {
		Sensor accelerometer = play(Sensor.TYPE_ACCELEROMETER)[0];
		GL2JNILib.enableAccelerometer(true, 60);
		// The sensors stop at once, but destroy() reaches the engine only after the main looper is
		// idled.
		GL2JNIActivity.sExitGame();
		assertFalse(listening(accelerometer));
		assertFalse(Game.engine().contains("destroy()"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Game.engine().contains("destroy()"));
		assertTrue(game.get().isFinishing());
		// By the time the activity is paused, the static instance and view are null and the shadow
		// records the process as killed.
		game.pause();
		assertNull(GL2JNIActivity.instance);
		assertNull(GL2JNIActivity.view);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		game.stop().destroy();
	}

	@Test
	public void deviceFactsReachTheEngine() throws Exception {
		// The activity is only created, never resumed, so the window size must already reach
		// GL2JNILib during onCreate.
		game = Robolectric.buildActivity(GameActivity.class).create();
		assertEquals(game.get().getWindowManager().getDefaultDisplay().getWidth(), GL2JNILib.GetWindowWidth());
		assertEquals(game.get().getWindowManager().getDefaultDisplay().getHeight(), GL2JNILib.GetWindowHeight());

		File cpu = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		// The file holds kHz and the engine gets MHz, so a reading of 1800000 becomes 1800. When
		// the file cannot be read, -1000 / 1000 gives the -1 the library must return.
		float khz = cpu.canRead() ? Float.parseFloat(new String(Files.readAllBytes(cpu.toPath())).trim()) : -1000;
		assertEquals(khz / 1000, GL2JNILib.JGetMaxCPUSpeed(), 0);
		float[] ram = GL2JNILib.GetRamInfo();
		// Index 0 is total RAM and index 1 is available RAM; both are positive, and available
		// never exceeds total.
		assertTrue(ram[0] > 0 && ram[1] > 0 && ram[1] <= ram[0]);
		// A negative maxAvailableRam falls back to total RAM, while a set value such as 7 is
		// returned as it is.
		GL2JNILib.maxAvailableRam = -1;
		assertEquals(ram[0], GL2JNILib.JGetMaxAvailableRam(), 0);
		GL2JNILib.maxAvailableRam = 7;
		assertEquals(7, GL2JNILib.JGetMaxAvailableRam(), 0);

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 300 MiB is given in bytes; JGetFreeRam must report 300, so it divides by 1048576.
		memory.availMem = 300L * 1048576;
		shadowOf((ActivityManager) game.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(300, GL2JNILib.JGetFreeRam(), 0);
		// ShadowStatFs uses 4096-byte blocks, so 512 available blocks are 2097152 bytes, exactly 2
		// MiB.
		ShadowStatFs.registerStats("/sdcard/Android/data/com.solsatra.android.ANMP.GloftMACS", 1000, 600, 512);
		assertEquals(2, GL2JNILib.JGetFreeDiskSpace(), 0);

		// The relative path resolves against the test's working directory, where
		// robolectric.properties holds exactly sdk=35 and a newline; a missing file gives null.
		assertArrayEquals("sdk=35\n".getBytes(), GL2JNILib.getResource("./robolectric.properties"));
		assertNull(GL2JNILib.getResource("./missing.bin"));
		// The values land in the five static fields in argument order: color, depth, stencil,
		// sample buffers, coverage samples.
		GL2JNILib.setViewSettings(32, 16, 8, 4, 1);
		assertArrayEquals(new int[] { 32, 16, 8, 4, 1 }, new int[] { GL2JNILib.colorBits, GL2JNILib.depthBits,
				GL2JNILib.stencilBits, GL2JNILib.sampleBuffers, GL2JNILib.coverageSamples });
	}
}
