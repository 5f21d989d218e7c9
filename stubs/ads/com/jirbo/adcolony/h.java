package com.jirbo.adcolony;

/**
 * Stand-in for the ad SDK's button graphic: the name of its image.
 */
final class h {
	final String image;

	h(String image) {
		this.image = image;
	}

	String b() {
		return image;
	}
}
