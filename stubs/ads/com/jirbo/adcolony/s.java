package com.jirbo.adcolony;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's skin: graphics by name, none until a test's own call adds them.
 */
final class s {
	private final Map<String, h> graphics = new HashMap<String, h>();

	boolean a(String name) {
		return graphics.containsKey(name);
	}

	h b(String name) {
		return graphics.get(name);
	}

	void a(String name, h graphic) {
		graphics.put(name, graphic);
	}
}
