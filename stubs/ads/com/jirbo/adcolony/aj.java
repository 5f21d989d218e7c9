package com.jirbo.adcolony;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's list type: values by index, and other lists by name.
 */
final class aj {
	private final List<Object> items;
	private final Map<String, aj> lists = new HashMap<String, aj>();

	aj(Object... items) {
		this.items = Arrays.asList(items);
	}

	int b() {
		return items.size();
	}

	Object a(int index) {
		return items.get(index);
	}

	aj b(String name) {
		return lists.get(name);
	}

	aj a(String name, aj list) {
		lists.put(name, list);
		return this;
	}
}
