/*
 * Static holder for one Context, overwritten by each setContext call and null before the first.
 */
package com.solsatra.android.ANMP.GloftMACS;

import android.content.Context;

/**
 * Keeps the context that GameActivity hands over once it runs.
 */
public class SendInfo {
	static Context context = null;

	public static void setContext(Context c) {
		context = c;
	}
}
