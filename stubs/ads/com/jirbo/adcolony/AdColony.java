package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK's entry point; the ad service is not rebuilt here. No ad is available
 * until a test's own call registers a zone with AdManager.a(u, Activity).
 */
public final class AdColony {

	/**
	 * Set when a completed play is handed to d for its reward.
	 */
	static boolean e = false;

	/**
	 * Selects the overlay player instead of the fullscreen one.
	 */
	static boolean g = false;

	/**
	 * Set when ads are disabled.
	 */
	static boolean h = false;

	/**
	 * Receives the ads whose completed play earns a reward.
	 */
	static Handler d = new Handler(Looper.getMainLooper());

	static Activity activity = null;

	private static final AdManager manager = new AdManager();

	static AdManager adManager() {
		return manager;
	}

	static Activity activity() {
		return activity;
	}
}
