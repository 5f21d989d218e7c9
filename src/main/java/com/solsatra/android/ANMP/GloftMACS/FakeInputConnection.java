/*
 * Routes soft-keyboard edits to one FakeEditText: committed text is appended to it whole, and
 * deletions remove characters from the end of its pendingText.
 */
package com.solsatra.android.ANMP.GloftMACS;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Hands the soft keyboard's committed text and deletions to the FakeEditText.
 */
final class FakeInputConnection extends BaseInputConnection {
	final FakeEditText editText;

	FakeInputConnection(final FakeEditText editText, final View targetView, final boolean fullEditor) {
		super(targetView, fullEditor);
		this.editText = editText;
	}

	@Override
	public final boolean commitText(final CharSequence text, final int newCursorPosition) {
		this.editText.appendText(text);
		return true;
	}

	/**
	 * afterLength is ignored; with pendingText "Hia", a request for 10 characters becomes a
	 * deletion of 3, leaving it empty.
	 */
	@Override
	public final boolean deleteSurroundingText(final int beforeLength, final int afterLength) {
		// Never more than the buffer holds, as deleteLastChars asks of its caller.
		this.editText.deleteLastChars(Math.min(beforeLength, this.editText.pendingText.length()));
		return true;
	}
}
