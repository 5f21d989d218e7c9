/*
 * Adds no members, so running it only runs the parent's final run(), which moves focus back.
 */
package com.solsatra.android.ANMP.GloftMACS;

/**
 * Runs when native code asks to close the keyboard, and closes it as KeyboardDoneRunnable does.
 */
final class KeyboardCloseRunnable extends KeyboardDoneRunnable {

	KeyboardCloseRunnable(final FakeEditText editText) {
		super(editText);
	}
}
