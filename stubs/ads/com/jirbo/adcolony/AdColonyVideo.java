package com.jirbo.adcolony;

/**
 * Stand-in for the ad SDK's player state, which AdColonyVideoAd resets before each play.
 */
final class AdColonyVideo {

	/**
	 * The ad being played.
	 */
	static AdColonyVideoAd a;

	static int b;
	static int c;
	static int d;
	static boolean e;
	static boolean g;
}
