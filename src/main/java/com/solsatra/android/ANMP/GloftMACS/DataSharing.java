/*
 * Static holder for a single Context: init overwrites it on every call, and until the first call
 * it stays null.
 */
package com.solsatra.android.ANMP.GloftMACS;

import android.content.Context;

/**
 * Keeps the context that GameActivity hands over once, on the first resume that runs the game.
 */
public class DataSharing {
	static Context context = null;

	public static void init(Context c) {
		context = c;
	}
}
