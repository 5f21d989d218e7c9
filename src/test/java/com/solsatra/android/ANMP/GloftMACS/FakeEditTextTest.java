/*
 * Robolectric test that drives the hidden keyboard field through GL2JNIActivity's static calls and
 * a real input connection. It checks the text that sGetKeyboardText returns and the calls that the
 * engine log records.
 */
package com.solsatra.android.ANMP.GloftMACS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.solsatra.gl.GL2JNIActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FakeEditTextTest {
	ActivityController<GameActivity> game;

	@After
	public void end() {
		Game.end(game);
	}

	/**
	 * Runs what is queued on the main looper; the keyboard calls take effect only after this.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void typedTextReachesTheEngineUntilTheKeyboardCloses() {
		game = Game.play(Game.launch());
		InputMethodManager keyboard = (InputMethodManager) game.get().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Starts the keyboard with "Hi" already in the buffer, as the later "Hiab" shows.
		GL2JNIActivity.sShowKeyboard(1, "Hi", 16);
		idle();
		assertEquals(1, GL2JNIActivity.sIsKeyboardVisible());
		assertTrue(shadowOf(keyboard).isSoftInputVisible());

		InputConnection connection = game.get().editText.onCreateInputConnection(new EditorInfo());
		connection.commitText("ab", 1);
		assertEquals(List.of("OnKeyUp(97)", "OnKeyUp(98)"), Game.tail(2));
		assertEquals("Hiab", new String(GL2JNIActivity.sGetKeyboardText()));
		connection.deleteSurroundingText(1, 0);
		assertEquals("Hia", new String(GL2JNIActivity.sGetKeyboardText()));
		// Asks for 10 characters but only 3 remain, so the buffer becomes empty.
		connection.deleteSurroundingText(10, 0);
		assertEquals("", new String(GL2JNIActivity.sGetKeyboardText()));
		// One OnKeyUp(54) per deleted character: 1 from the first deletion and 3 from the clamped
		// second.
		assertEquals(4, Collections.frequency(Game.engine(), "OnKeyUp(54)"));

		// Enter released through the pre-IME path closes the keyboard once the looper runs, and
		// the text then reads null.
		game.get().editText.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
		assertEquals(0, GL2JNIActivity.sIsKeyboardVisible());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		assertNull(GL2JNIActivity.sGetKeyboardText());
		assertEquals("OnKeyboardClosed()", Game.tail(1).get(0));

		GL2JNIActivity.sShowKeyboard(1, "", 16);
		idle();
		assertEquals(1, GL2JNIActivity.sIsKeyboardVisible());
		// sShowKeyboard with 0 closes the keyboard too, which gives the second OnKeyboardClosed().
		GL2JNIActivity.sShowKeyboard(0, "", 16);
		idle();
		assertEquals(0, GL2JNIActivity.sIsKeyboardVisible());
		assertEquals(2, Collections.frequency(Game.engine(), "OnKeyboardClosed()"));
	}
}
