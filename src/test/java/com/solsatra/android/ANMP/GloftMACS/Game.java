/*
 * Test helpers that drive GameActivity through Robolectric: launch, the intro round trip, surface
 * creation, teardown, and reading the calls logged under the tag Engine. The usual order is
 * launch, play, createSurface and await, then end in @After; start() does the first four.
 */
package com.solsatra.android.ANMP.GloftMACS;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.solsatra.gl.GL2JNIActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of running the game: the launcher, the return from the intro, the window
 * system's surface, and reading what reached the engine stand-in.
 */
public final class Game {

	/**
	 * Launches GameActivity as the launcher does; its first resume asks for the intro. The window's
	 * focus is reported to getCurrentFocus, which Robolectric leaves to the host. As in the new
	 * process that a launch starts after an exit, no intro has completed yet.
	 */
	public static ActivityController<GameActivity> launch() {
		// A static flag outlives each test in the same JVM, so each launch resets it.
		MyVideoView.videoCompleted = false;
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		final GameActivity activity = game.get();
		activity.getWindow().getDecorView().getViewTreeObserver()
				.addOnGlobalFocusChangeListener((from, to) -> shadowOf(activity).setCurrentFocus(to));
		return game;
	}

	/** Hands back the intro's result and brings the game to the front again. */
	public static void toFront(ActivityController<GameActivity> game, Intent intro) {
		// RESULT_OK with no data, matched to the intent the intro was started with.
		shadowOf(game.get()).receiveResult(intro, Activity.RESULT_OK, null);
		// restart().resume() runs onRestart, onStart and onResume, the path back from a stopped
		// activity.
		game.restart().resume();
	}

	/** Creates and sizes the GL view's surface, as the window system does. */
	public static void createSurface() {
		ShadowSurfaceView surfaceView = Shadow.extract(GL2JNIActivity.view);
		for (SurfaceHolder.Callback callback : surfaceView.getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(GL2JNIActivity.view.getHolder());
		// 1280 by 720 is above zero both ways, which the render thread needs before it draws.
		surfaceView.getFakeSurfaceHolder().emitSurfaceChanged(1, 1280, 720);
	}

	/** The intro that the launched game asked for covers it and returns at once; the engine starts. */
	public static ActivityController<GameActivity> play(ActivityController<GameActivity> game) {
		// The same intro intent also shows in the started list; draining it here leaves that list
		// empty for later checks.
		Intent intro = shadowOf(game.get()).getNextStartedActivityForResult().intent;
		shadowOf(game.get()).getNextStartedActivity();
		// The intro covering the game pauses and stops it before the result arrives.
		game.pause().stop();
		toFront(game, intro);
		return game;
	}

	/** Launch, intro and surface; returns once the first frame has run. */
	public static ActivityController<GameActivity> start() {
		ActivityController<GameActivity> game = play(launch());
		createSurface();
		await("step() frame");
		return game;
	}

	/** Leaves the game for good: the finishing pause clears its static state, destroy ends the render thread. */
	public static void end(ActivityController<GameActivity> game) {
		// Null when nothing was launched; an activity that is already destroyed must not be driven
		// through its lifecycle again.
		if (game == null || game.get().isDestroyed())
			return;
		// finish() comes first, so the pause that follows sees isFinishing() as true.
		game.get().finish();
		game.pause().stop().destroy();
		// Runs what the teardown left on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What reached the engine stand-in so far, a line a call. */
	public static List<String> engine() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine"))
			calls.add(item.msg);
		return calls;
	}

	/** The last calls that reached the engine stand-in. */
	public static List<String> tail(int count) {
		List<String> engine = engine();
		// Throws if count exceeds the calls logged; with 7 calls, tail(2) covers indices 5 and 6.
		return engine.subList(engine.size() - count, engine.size());
	}

	/** The position of the first call that starts so, or -1. */
	public static int find(String start) {
		List<String> engine = engine();
		for (int i = 0; i < engine.size(); i++)
			if (engine.get(i).startsWith(start))
				return i;
		return -1;
	}

	/** Waits up to ten seconds for the engine to get a call that starts so. */
	public static void await(String start) {
		long end = System.currentTimeMillis() + 10000;
		// Busy-polls with yield, since the call may arrive from another thread; a miss fails with
		// every call logged so far.
		while (find(start) < 0 && System.currentTimeMillis() < end)
			Thread.yield();
		assertTrue(start + " in " + engine(), find(start) >= 0);
	}
}
