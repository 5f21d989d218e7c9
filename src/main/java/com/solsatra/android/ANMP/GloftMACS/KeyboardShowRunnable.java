/*
 * Holds only the field; each run repeats the focus request, and the code that posts it decides
 * which thread it runs on.
 */
package com.solsatra.android.ANMP.GloftMACS;

/**
 * Gives the hidden field focus, which shows the soft keyboard.
 */
final class KeyboardShowRunnable implements Runnable {
	final FakeEditText editText;

	KeyboardShowRunnable(final FakeEditText editText) {
		this.editText = editText;
	}

	@Override
	public final void run() {
		this.editText.requestFocus();
	}
}
