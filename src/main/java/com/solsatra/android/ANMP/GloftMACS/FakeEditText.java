/*
 * An invisible, zero-size edit field that receives soft-keyboard input for the native game and
 * forwards it as key events while keeping a copy in pendingText. ShowKeyboard seeds the buffer,
 * stores the target view and handler, and posts a show runnable. Gaining focus forces the input
 * method open. Losing focus hides it, drops the buffer and tells native code the keyboard closed.
 * Back or Enter and postClosedNotification post runnables on the stored handler, so ShowKeyboard
 * must have run first.
 */
package com.solsatra.android.ANMP.GloftMACS;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solsatra.gl.GL2JNILib;

public class FakeEditText extends EditText implements View.OnFocusChangeListener
{

	public StringBuffer pendingText = null;
	View targetView = null;
	Handler handler = null;
	Context context = null;

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event)
	{
		// A release of Back or Enter posts the done runnable, and the event still goes on to the
		// default handling below. The handler is null until ShowKeyboard sets it.
		if (event.getAction() == KeyEvent.ACTION_UP && (KeyEvent.KEYCODE_BACK == event.getKeyCode() || KeyEvent.KEYCODE_ENTER == event.getKeyCode()))
			handler.post(new KeyboardDoneRunnable(this));

		return super.dispatchKeyEventPreIme(event);
	}

	public FakeEditText(Context context)
	{
		super(context);
		// Zero size keeps the field off screen while it can still take focus and the input method.
		this.setWidth(0);
		this.setHeight(0);
		this.setMaxHeight(0);
		this.setMaxWidth(0);
		this.setEnabled(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.context = context;
		setOnFocusChangeListener(this);
	}

	private FakeEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private FakeEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		return new FakeInputConnection(this, this, true);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		Log.d("GAME", "onFocusChange hasFocus=" + hasFocus);

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (hasFocus)
		{
			imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
		}
		else
		{
			imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
			// Clearing the buffer here makes getKeyboardText in the activity return null once the
			// keyboard has closed.
			pendingText = null;
			GL2JNILib.OnKeyboardClosed();
		}
	}

	void deleteLastChars(int count)
	{
		// pendingText must be non-null, and count must not exceed its length. For example, with
		// "abc" and count 2 the buffer becomes "a" and key code 54 is sent twice.
		int length = pendingText.length();
		if (length > 0)
		{
			pendingText.delete(length - count, length);
			for (int i = 0; i < count; i++)
			{
				// one key event per removed character
				GL2JNILib.OnKeyUp(54);
			}
		}
	}

	void appendText(CharSequence text)
	{
		// Each appended character is also sent to native code as its own key event, using the char
		// value as the code.
		pendingText.append(text);
		for (int i = 0, len = text.length(); i < len; i++)
		{
			GL2JNILib.OnKeyUp(text.charAt(i));
		}
	}

	public final void postClosedNotification()
	{
		handler.post(new KeyboardCloseRunnable(this));
	}

	public static void ShowKeyboard(FakeEditText editText, Handler handler, View v, String text)
	{
		editText.beginInput(text);
		editText.targetView = v;
		editText.handler = handler;

		handler.post(new KeyboardShowRunnable(editText));
	}

	public final void beginInput(String str)
	{
		// Replaces any earlier buffer, so text typed in a previous session is discarded.
		pendingText = new StringBuffer();
		pendingText.append(str);
	}

}
