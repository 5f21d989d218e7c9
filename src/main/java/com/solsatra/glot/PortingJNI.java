/*
 * Static holder for one Activity; each Init call replaces it, and it is null before the first.
 */
package com.solsatra.glot;

import android.app.Activity;

/**
 * Keeps the activity that GameActivity hands over once it runs.
 */
public class PortingJNI {
	static Activity activity = null;

	public static void Init(Activity a) {
		activity = a;
	}
}
