/*
 * Robolectric tests of GameActivity as seen from outside: lifecycle, intro, input, banner,
 * browser, wake lock and orientation. Each is checked through the static GL2JNIActivity calls,
 * shadow activity records and the engine call log read by Game. Each test keeps its controller in
 * game so the @After method can finish and destroy it. Game.play skips past the intro, so most
 * tests begin with the engine started.
 */
package com.solsatra.android.ANMP.GloftMACS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.solsatra.gl.GL2JNIActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * The package's data folder, built the way SUtils.getSDFolder builds it for this package.
	 */
	static final String DATA = "/sdcard/Android/data/com.solsatra.android.ANMP.GloftMACS";

	ActivityController<GameActivity> game;

	@After
	public void end() {
		Game.end(game);
	}

	@Test
	public void firstResumeOnlyStartsTheIntroAndItsResultStartsTheEngine() throws Exception {
		// One file that startup must leave alone, and one that it must create when missing.
		File kept = new File(DATA, "a"), copied = new File(DATA, "eventparameters.json");
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), "kept".getBytes());
		// Deleted first, so the check below proves that startup writes it.
		copied.delete();
		// With auto-rotate on, the started game is expected to request SENSOR_LANDSCAPE.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 1);

		game = Game.launch();
		ShadowActivity.IntentForResult intro = shadowOf(game.get()).getNextStartedActivityForResult();
		assertEquals(200, intro.requestCode);
		assertEquals(MyVideoView.class.getName(), intro.intent.getComponent().getClassName());
		// The intro also shows as a plain started activity, and nothing else was started.
		assertEquals(intro.intent, shadowOf(game.get()).getNextStartedActivity());
		assertNull(shadowOf(game.get()).getNextStartedActivity());
		// No engine call comes before the intro returns; init() comes first after it.
		assertEquals(Collections.emptyList(), Game.engine());

		game.pause().stop();
		Game.toFront(game, intro.intent);
		List<String> engine = Game.engine();
		assertEquals("init()", engine.get(0));
		// setPaths gets the data folder as its first argument; the rest is not checked.
		assertTrue(engine.get(1).startsWith("setPaths(" + DATA + ", "));
		assertNotNull(GL2JNIActivity.view.getParent());
		assertEquals("kept", new String(Files.readAllBytes(kept.toPath())));
		assertEquals("{}\n", new String(Files.readAllBytes(copied.toPath())));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.get().getRequestedOrientation());
		assertNotNull(SendInfo.context);
		assertNotNull(DataSharing.context);
		assertNull(shadowOf(game.get()).getNextStartedActivity());
	}

	static int background(MyVideoView intro) {
		// Reads the background colour that the intro's content view has for the current
		// qualifiers.
		return ((ColorDrawable) shadowOf(intro).getContentView().getBackground()).getColor();
	}

	@Test
	public void introLayoutFollowsTheScreenAndClosesOnTouchOrByItself() throws Exception {
		// Three screens: normal 640 by 360 dp, the same size marked large, and a normal 1920 by
		// 1080 dp screen, each expected to give a different background.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-normal-mdpi");
		MyVideoView intro = Robolectric.buildActivity(MyVideoView.class).setup().get();
		assertEquals(0xFF1E3A5F, background(intro));
		// A touch down at 1,1 finishes the intro and marks the video completed.
		intro.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(intro.isFinishing());
		assertEquals(1, MyVideoView.isVideoCompleted());

		RuntimeEnvironment.setQualifiers("w640dp-h360dp-large-mdpi");
		assertEquals(0xFF5E2E4A, background(Robolectric.buildActivity(MyVideoView.class).setup().get()));

		RuntimeEnvironment.setQualifiers("w1920dp-h1080dp-normal-mdpi");
		intro = Robolectric.buildActivity(MyVideoView.class).setup().get();
		assertEquals(0xFF2E5E3A, background(intro));
		// No touch this time: polls in real time for up to 3 s, 50 ms apart, until the intro
		// finishes by itself.
		long end = SystemClock.uptimeMillis() + 3000;
		while (!intro.isFinishing() && SystemClock.uptimeMillis() < end)
			Thread.sleep(50);
		assertTrue(intro.isFinishing());
		assertEquals(1, MyVideoView.isVideoCompleted());

		game = Game.launch();
		// Drains the launch's own intro request so that the next record is the video's.
		shadowOf(game.get()).getNextStartedActivityForResult();
		assertTrue(GL2JNIActivity.sLaunchVideoPlayer("movie.mp4"));
		ShadowActivity.IntentForResult video = shadowOf(game.get()).getNextStartedActivityForResult();
		assertEquals(200, video.requestCode);
		// The file name is resolved against the data folder.
		assertEquals(DATA + "/movie.mp4", video.intent.getStringExtra("video_name"));
	}

	@Test
	public void keysAndGamepadsReachTheEngine() {
		game = Game.play(Game.launch());
		GameActivity activity = game.get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		// A repeated down reaches OnKeyDown again but, per the expected list, not GamepadKeyEvent.
		activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A), 1, 1));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		// Volume keys are not consumed: dispatchKeyEvent returns false after only a
		// GamepadKeyEvent, with no OnKeyDown.
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// 96 and 24 are the key codes of BUTTON_A and VOLUME_UP; processTouchpadAsPointer follows
		// only the first down.
		assertEquals(List.of("GamepadKeyEvent(no device, null, 96, true)", "processTouchpadAsPointer(0, parent, true)",
				"OnKeyDown(96)", "OnKeyDown(96)", "GamepadKeyEvent(no device, null, 96, false)", "OnKeyUp(96)",
				"GamepadKeyEvent(no device, null, 24, true)"), Game.tail(7));

		// X, Y and Z span -1 to 1 and RZ spans -2 to 2, all with a flat of 0.1.
		InputDevice pad = new InputDevice.Builder().setId(7).setName("pad").setSources(InputDevice.SOURCE_JOYSTICK)
				.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
				.addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
				.addMotionRange(MotionEvent.AXIS_Z, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
				.addMotionRange(MotionEvent.AXIS_RZ, InputDevice.SOURCE_JOYSTICK, -2, 2, 0.1f, 0, 0).build();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties() };
		// One historical sample (old) and one current sample (now) in a single event from device
		// 7.
		MotionEvent.PointerCoords[] old = { sticks(-0.5f, 0.05f, 0, 1) }, now = { sticks(0.8f, 0, 1, -1) };
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, ids, old, 0, 0, 1, 1, 7, 0,
				InputDevice.SOURCE_JOYSTICK, 0);
		move.addBatch(1, now, 0);
		shadowOf(move).setDevice(pad);
		activity.dispatchGenericMotionEvent(move);
		// The historical sample comes first. Its Y of 0.05 lies inside the 0.1 flat and becomes 0,
		// and stick 1 takes Z and RZ, where RZ 1 over its range of 2 gives 0.5. The current sample
		// follows, with RZ -1 giving -0.5.
		assertEquals(List.of("AnalogicStickEvent(pad, null, 0, -0.5, 0)", "AnalogicStickEvent(pad, null, 1, 0, 0.5)",
				"AnalogicStickEvent(pad, null, 0, 0.8, 0)", "AnalogicStickEvent(pad, null, 1, 1, -0.5)"), Game.tail(4));
		InputDevice oneStick = new InputDevice.Builder().setId(8).setName("one").setSources(InputDevice.SOURCE_JOYSTICK)
				.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
				.addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build();
		// The same event, reassigned to a device with only X and Y ranges.
		shadowOf(move).setDevice(oneStick);
		activity.dispatchGenericMotionEvent(move);
		// Stick 1 comes out as 0, 0 for the current sample, since this device has no Z or RZ
		// range.
		assertEquals(List.of("AnalogicStickEvent(one, null, 0, 0.8, 0)", "AnalogicStickEvent(one, null, 1, 0, 0)"), Game.tail(2));

		activity.onUserInteraction();
		// onUserInteraction adds no processTouchpadAsPointer call; the one counted came from the
		// first key down.
		assertEquals(1, Game.engine().stream().filter(c -> c.startsWith("processTouchpadAsPointer")).count());
	}

	static MotionEvent.PointerCoords sticks(float x, float y, float z, float rz) {
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		coords.setAxisValue(MotionEvent.AXIS_Y, y);
		coords.setAxisValue(MotionEvent.AXIS_Z, z);
		coords.setAxisValue(MotionEvent.AXIS_RZ, rz);
		return coords;
	}

	static View banner() {
		// The banner is found as the layout's TextView that reads "Ad"; null if there is none.
		for (int i = 0; i < GL2JNIActivity.layout.getChildCount(); i++) {
			View child = GL2JNIActivity.layout.getChildAt(i);
			if (child instanceof TextView && "Ad".contentEquals(((TextView) child).getText()))
				return child;
		}
		return null;
	}

	@Test
	public void bannerShowsAndHides() {
		game = Game.play(Game.launch());
		assertEquals(View.GONE, banner().getVisibility());
		GL2JNIActivity.sShowBanner(0);
		assertEquals(View.VISIBLE, banner().getVisibility());
		GL2JNIActivity.sHideBanner();
		assertEquals(View.GONE, banner().getVisibility());
	}

	@Test
	public void browserOpensOnlyARealUrl() {
		game = Game.play(Game.launch());
		// Null and empty URLs start nothing; a real one starts ACTION_VIEW with the URL as its
		// data.
		GL2JNIActivity.sBrowserLaunch(null);
		GL2JNIActivity.sBrowserLaunch("");
		assertNull(shadowOf(game.get()).getNextStartedActivity());
		GL2JNIActivity.sBrowserLaunch("https://example.com/news");
		Intent browser = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://example.com/news"), browser.getData());
	}

	@Test
	public void screenStaysOnAsLastAskedAcrossAPause() {
		game = Game.play(Game.launch());
		GL2JNIActivity.sKeepScreenOn(true);
		// The wake lock follows the last request: released on pause, taken again on resume, and
		// not retaken after sKeepScreenOn(false).
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		game.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		game.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		GL2JNIActivity.sKeepScreenOn(false);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		game.pause().resume();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void orientationRequestsWaitForTheGame() {
		game = Game.launch();
		// A portrait request made before the game runs is not applied, and play() does not apply
		// it later either.
		GL2JNIActivity.SetOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.get().getRequestedOrientation());
		Game.play(game);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.get().getRequestedOrientation());
		// Once the game is playing, a portrait request takes effect, and sSetOrientationState then
		// switches between SENSOR_LANDSCAPE and LANDSCAPE.
		GL2JNIActivity.SetOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.get().getRequestedOrientation());
		GL2JNIActivity.sSetOrientationState(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.get().getRequestedOrientation());
		GL2JNIActivity.sSetOrientationState(false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.get().getRequestedOrientation());
	}

	@Test
	public void pauseAndResumeReachTheEngineOnceAndHideTheKeyboard() {
		game = Game.start();
		InputMethodManager keyboard = (InputMethodManager) game.get().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opens the soft keyboard on the GL view so the test can see the pause hide it.
		keyboard.showSoftInput(GL2JNIActivity.view, 0);
		game.pause();
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		assertTrue(Game.engine().contains("stateChanged(false)"));
		game.resume();
		// onResume() may reach the engine later, so it is awaited before the next pause.
		Game.await("onResume()");
		game.pause().resume();
		List<String> engine = Game.engine();
		// Two pause and resume cycles give exactly two calls each, so no lifecycle step reaches
		// the engine twice.
		assertEquals(2, Collections.frequency(engine, "onPause()"));
		assertEquals(2, Collections.frequency(engine, "onResume()"));
	}

	@Test
	public void closedIgpReachesTheEngine() {
		game = Game.play(Game.launch());
		game.get().notifyIGPClosed();
		assertEquals("OnIGPClosed()", Game.tail(1).get(0));
	}
}
