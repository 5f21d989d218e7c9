/*
 * Runs GL2JNIView on the EGLImpl device found on the test class path. After Game.start the engine
 * must see stateChanged(true), then resize(1280, 720), then a stepped frame, with two EGL
 * contexts; pausing tears them down and resuming rebuilds them. The touch test builds MotionEvents
 * and reads back the engine's touchEvent calls. ConfigChooser is then driven directly against
 * devices that each check lists.
 */
package com.solsatra.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.PixelFormat;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.solsatra.android.ANMP.GloftMACS.Game;
import com.solsatra.android.ANMP.GloftMACS.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIViewTest {
	ActivityController<GameActivity> game;

	@After
	public void end() {
		Game.end(game);
	}

	@Test
	public void surfaceRendersFramesAndPauseRebuildsTheContexts() {
		game = Game.start();
		// Game.find gives a call's index in the engine's log; requiring created >= 0 and comparing
		// indexes checks the order created, resized, first frame.
		int created = Game.find("stateChanged(true)");
		assertTrue(created >= 0 && created < Game.find("resize(1280, 720)"));
		assertTrue(Game.find("resize(1280, 720)") < Game.find("step() frame"));
		// setCurrentContext indexes these two contexts: 1 is accepted, 2 is out of range, and -1
		// is accepted as well.
		assertEquals(2, GL2JNIActivity.view.eglContexts.length);

		assertTrue(GL2JNILib.setCurrentContext(1));
		assertFalse(GL2JNILib.setCurrentContext(2));
		assertTrue(GL2JNILib.setCurrentContext(-1));

		game.pause();
		assertTrue(Game.engine().contains("stateChanged(false)"));
		// Pausing sets the contexts to null rather than to an empty array.
		assertNull(GL2JNIActivity.view.eglContexts);
		// The log is cleared first, so the awaits below cannot be met by the entries left from the
		// first start.
		ShadowLog.clear();
		game.resume();
		Game.await("stateChanged(true)");
		Game.await("step() frame");
		assertEquals(2, GL2JNIActivity.view.eglContexts.length);

		// A view built with true must request a translucent pixel format from its holder.
		ShadowSurfaceView translucent = Shadow.extract(new GL2JNIView(game.get(), true));
		assertEquals(PixelFormat.TRANSLUCENT, translucent.getFakeSurfaceHolder().getRequestedFormat());
	}

	static MotionEvent touch(int action, int source, float... xy) {
		// One pointer is made per x, y pair, with ids from 0; for example, (10, 20, 30, 40) gives
		// pointer 0 at 10,20 and pointer 1 at 30,40. An odd trailing value is dropped.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, source, 0);
	}

	@Test
	public void touchesReachTheEngine() {
		game = Game.play(Game.launch());
		GL2JNIView view = GL2JNIActivity.view;
		// Entries read touchEvent(kind, x, y, pointer id). For the touchscreen, ACTION_DOWN
		// arrives as kind 1, a pointer going up as kind 0, and a move as kind 2 for every pointer.
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, InputDevice.SOURCE_TOUCHSCREEN, 10, 20));
		assertEquals(List.of("touchEvent(1, 10, 20, 0)"), Game.tail(1));
		// 0x100 puts pointer index 1 into the action's index bits, so only the second pointer, at
		// 30, 40, is reported.
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 0x100, InputDevice.SOURCE_TOUCHSCREEN, 10, 20, 30, 40));
		assertEquals(List.of("touchEvent(0, 30, 40, 1)"), Game.tail(1));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHSCREEN, 11, 21, 31, 41));
		assertEquals(List.of("touchEvent(2, 11, 21, 0)", "touchEvent(2, 31, 41, 1)"), Game.tail(2));
		// From a touchpad the raw action passes through: ACTION_POINTER_DOWN is 5, and 5 | 0x100
		// gives 261. Both entries carry the first pointer's coordinates, with ids 0 and 1.
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 0x100, InputDevice.SOURCE_TOUCHPAD, 5, 6, 7, 8));
		assertEquals(List.of("touchEvent(261, 5, 6, 0)", "touchEvent(261, 5, 6, 1)"), Game.tail(2));
	}

	/**
	 * The EGL stand-in with the given configs, outside the sandbox as EGLContext.getEGL() finds it;
	 * the engine asks for the given coverage once the view settings are read.
	 */
	static EGL10 device(int coverage, int[]... configs) throws Exception {
		// configs is cast to Object so that newInstance takes the int[][] as one argument instead
		// of spreading it as varargs.
		EGL10 egl = (EGL10) ClassLoader.getSystemClassLoader().loadClass("com.google.android.gles_jni.EGLImpl")
				.getConstructor(int[][].class).newInstance((Object) configs);
		return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
				(proxy, method, args) -> {
					// Before each eglQueryString, the view settings become 24 color, 24 depth, 8
					// stencil and the given coverage, with sample buffers 1 only when coverage is
					// positive.
					if (method.getName().equals("eglQueryString"))
						GL2JNILib.setViewSettings(24, 24, 8, coverage, coverage > 0 ? 1 : 0);
					return method.invoke(egl, args);
				});
	}

	static int attribute(EGL10 egl, EGLConfig config, int name) {
		int[] value = new int[1];
		// The assertion makes a refused query fail the test instead of returning a stale 0.
		assertTrue(egl.eglGetConfigAttrib(null, config, name, value));
		return value[0];
	}

	@Test
	public void chooserLowersDepthTakesNearestCoverageFallsBackToEglsChoiceAndFailsWithNoConfig() throws Exception {
		game = Game.play(Game.launch());
		GL2JNIView.ConfigChooser chooser = new GL2JNIView.ConfigChooser();
		// Both configs have only 16 depth against the 24 asked for, so the chooser must lower
		// depth. Between stencil 0 and 8 it must pick 8; surface type 5 is the window and pbuffer
		// bits.
		EGL10 egl = device(0, new int[] { 8, 8, 8, 0, 16, 0, 5, 0, 0 }, new int[] { 8, 8, 8, 0, 16, 8, 5, 0, 0 });
		assertEquals(16, attribute(egl, chooser.chooseConfig(egl, null), EGL10.EGL_DEPTH_SIZE));
		assertEquals(8, attribute(egl, chooser.chooseConfig(egl, null), EGL10.EGL_STENCIL_SIZE));

		// Coverage 4 is asked for, and the offers are 8 samples, 2 samples and none. 2 is nearest
		// (|2-4| = 2 against |8-4| = 4), so it wins.
		egl = device(4, new int[] { 8, 8, 8, 0, 24, 8, 4, 1, 8 }, new int[] { 8, 8, 8, 0, 24, 8, 4, 1, 2 },
				new int[] { 8, 8, 8, 0, 24, 8, 4, 0, 0 });
		assertEquals(2, attribute(egl, chooser.chooseConfig(egl, null), GL2JNIView.coverageSamplesAttr));

		egl = device(0, new int[] { 5, 6, 5, 0, 16, 0, 5, 0, 0 });
		// Only a 5-6-5 config exists, so the chooser falls back to what EGL returns, and red is 5.
		assertEquals(5, attribute(egl, chooser.chooseConfig(egl, null), EGL10.EGL_RED_SIZE));

		try {
			// A device with no configs at all must make the chooser throw
			// IllegalArgumentException.
			chooser.chooseConfig(device(0), null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
