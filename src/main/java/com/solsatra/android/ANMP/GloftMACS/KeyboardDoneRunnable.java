/*
 * KeyboardCloseRunnable extends it and inherits its final run().
 */
package com.solsatra.android.ANMP.GloftMACS;

/**
 * Runs when Enter or Back is released in the field. Focus goes back to the view that had it, so
 * the field's onFocusChange(false) hides the keyboard and tells native code.
 */
class KeyboardDoneRunnable implements Runnable {
	final FakeEditText editText;

	KeyboardDoneRunnable(final FakeEditText editText) {
		this.editText = editText;
	}

	@Override
	public final void run() {
		// targetView is read when this runs, not when it is built, so the field's current target
		// gets focus.
		this.editText.targetView.requestFocus();
	}
}
