package com.jirbo.adcolony;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's event reporting: events become the ad's tracking URLs, which are kept
 * here and not sent.
 */
final class ReportingManager {

	/**
	 * The submitted tracking URLs.
	 */
	static final List<String> a = new ArrayList<String>();

	static void logVideoRequest(AdColonyVideoAd ad) {
		ad.a("request");
	}

	static void logVideoStart(AdColonyVideoAd ad) {
		ad.a("start");
	}

	static void submitTrackingURL(String url) {
		a.add(url);
	}
}
