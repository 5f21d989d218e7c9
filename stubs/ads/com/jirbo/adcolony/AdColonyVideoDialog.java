package com.jirbo.adcolony;

/**
 * Stand-in for the ad SDK's video dialog: always ready.
 */
final class AdColonyVideoDialog {

	static boolean isReady() {
		return true;
	}
}
