/*
 * Robolectric test of an ad's life. With no zone registered nothing plays. Once a zone and its
 * close-button images are registered, the ad records tracking and starts AdColonyFullscreen once.
 * After the player is created and AdColony.g is set, it starts AdColonyOverlay.
 */
package com.jirbo.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdColonyVideoAdTest {

	@Test
	public void noAdByDefaultThenARegisteredZonePlaysUntilItEnds() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdColonyVideoAd none = new AdColonyVideoAd();
		assertFalse(none.a());
		assertFalse(none.a(null, true));
		assertNull(shadowOf(host).getNextStartedActivity());

		// The expected URLs below put ad.i and ad.j where these templates have their bracketed
		// placeholders, with the same ad.j in both.
		aj tracking = new aj().a("request", new aj("https://track.test/req?t=[ADCOLONY_TIMESTAMP]&r=[ADCOLONY_RAND]"))
				.a("start", new aj("https://track.test/start?r=[ADCOLONY_RAND]"));
		AdColony.adManager().a(new u("zone1", "coins", 5, new t(tracking)), host);
		AdColony.adManager().g.a("close-button-normal", new h("normal.png"));
		AdColony.adManager().g.a("close-button-pushed", new h("pushed.png"));
		AdColonyVideoAd ad = new AdColonyVideoAd();
		assertTrue(ad.a());
		assertTrue(ad.a(null, true));
		assertEquals(List.of("https://track.test/req?t=" + ad.i + "&r=" + ad.j, "https://track.test/start?r=" + ad.j),
				ReportingManager.a);
		assertTrue(AdColonyVideoAd.c);
		Intent player = shadowOf(host).getNextStartedActivity();
		assertEquals(AdColonyFullscreen.class.getName(), player.getComponent().getClassName());
		// While c is still true, a(null, false) is expected to return false and start nothing.
		assertFalse(ad.a(null, false));
		assertTrue(AdColonyVideoAd.c);
		assertNull(shadowOf(host).getNextStartedActivity());

		// Creating the player is expected to clear c and leave a what-0 message for this ad in
		// AdColony.d.
		Robolectric.buildActivity(AdColonyFullscreen.class, player).create();
		assertFalse(AdColonyVideoAd.c);
		assertTrue(AdColony.d.hasMessages(0, ad));
		AdColony.g = true;
		assertTrue(ad.a(null, false));
		assertEquals(AdColonyOverlay.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
