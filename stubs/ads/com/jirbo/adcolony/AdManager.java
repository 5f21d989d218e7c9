package com.jirbo.adcolony;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's manager: the slots of the registered zones and the skin's graphics.
 * Nothing is registered unless a test's own call does it.
 */
final class AdManager {

	/**
	 * The skin, which holds the close-button graphics.
	 */
	final s g = new s();

	private final Map<String, u> slots = new LinkedHashMap<String, u>();

	/**
	 * The slot of the default video zone, the first one registered, or null.
	 */
	u f() {
		return slots.isEmpty() ? null : slots.values().iterator().next();
	}

	u a(String zone) {
		return slots.get(zone);
	}

	/**
	 * Whether any zone has an ad ready.
	 */
	boolean e() {
		return !slots.isEmpty();
	}

	/**
	 * Registers a zone's slot, and the activity that starts its player.
	 */
	void a(u slot, Activity host) {
		slots.put(slot.a(), slot);
		AdColony.activity = host;
	}
}
