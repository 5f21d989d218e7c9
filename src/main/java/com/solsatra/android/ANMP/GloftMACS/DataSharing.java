package com.solsatra.android.ANMP.GloftMACS;

import android.content.Context;

/**
 * Keeps the context that GameActivity hands over on each resume once it runs.
 */
public class DataSharing {
	static Context context = null;

	public static void init(Context c) {
		context = c;
	}
}
