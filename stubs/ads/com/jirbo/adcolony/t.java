package com.jirbo.adcolony;

/**
 * Stand-in for the ad SDK's zone: whether it is enabled and its tracking URLs by event.
 */
final class t {

	/**
	 * The tracking URLs, listed under the name of their event.
	 */
	final aj d;

	boolean enabled = true;

	t(aj tracking) {
		d = tracking;
	}

	boolean f() {
		return enabled;
	}
}
