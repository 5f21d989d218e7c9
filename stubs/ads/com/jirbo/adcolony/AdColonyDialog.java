package com.jirbo.adcolony;

/**
 * Stand-in for the ad SDK's pre-ad dialog: always ready, and shows nothing.
 */
final class AdColonyDialog {

	/**
	 * The dialog that offers the reward.
	 */
	static final int a = 0;

	/**
	 * The plain dialog.
	 */
	static final int c = 2;

	AdColonyDialog(String text, int kind, AdColonyVideoAd ad) {
	}

	static boolean isReady() {
		return true;
	}
}
