package com.jirbo.adcolony;

import android.app.Activity;
import android.content.Intent;

public final class AdColonyVideoAd {

	/**
	 * Reward amount shown in the pre-ad dialog.
	 */
	static int b;

	/**
	 * Reward name shown in the pre-ad dialog.
	 */
	static String a;

	/**
	 * Set while a video is being played.
	 */
	static volatile boolean c = false;

	/**
	 * Normal button graphic.
	 */
	h k;

	/**
	 * Pushed button graphic.
	 */
	h l;

	boolean h;

	/**
	 * The current video ad slot.
	 */
	u e;

	/**
	 * The current zone.
	 */
	t f;

	/**
	 * The current listener.
	 */
	m g;

	/**
	 * The unique timestamp for the current request in seconds since the epoch.
	 */
	String i;

	/**
	 * The random string for the current request.
	 */
	String j;

	/**
	 * Zone ID of the current video ad.
	 */
	String d;

	/**
	 * Constructs a new AdColonyVideoAd for the default video zone.
	 */
	public AdColonyVideoAd() {
		e = AdColony.adManager().f();
		if (e != null) {
			d = e.a();
		}
		// Called only so the close-button graphics load early; its result is ignored.
		a();
	}

	/**
	 * Constructs a new AdColonyVideoAd for the specified zone.
	 * 
	 * @param zone
	 *            the zone ID
	 */
	private AdColonyVideoAd(String zone) {
		d = zone;
		a();
	}

	private boolean a(m listener) {
		return play(listener, false);
	}

	/**
	 * Shows a pre-ad dialog with the reward, or the plain dialog if the zone
	 * is not available but ads are ready.
	 */
	private void showDialog(m listener, boolean defaultDialog) {
		// isSlotAvailable() reloads e through findSlot(), so e is non-null inside this branch.
		if (isSlotAvailable()) {
			a = this.e.h();
			b = this.e.i();

			this.g = listener;

			// -- Set defaults
			AdColony.e = defaultDialog;

			// -- Show dialog
			// A reward of 5 named coins gives "5 coins.".
			String pre = b + " " + a + ".";
			new AdColonyDialog(pre, AdColonyDialog.a, this);

		}

		else if (a()) {
			new AdColonyDialog("", AdColonyDialog.c, this);
		}
	}

	/**
	 * Returns true if the slot for this zone is found and available.
	 */
	private boolean isSlotAvailable() {
		return findSlot() ? e.d() : false;
	}

	private boolean b(m listener) {
		return a(listener, false);
	}

	private int rewardAmount() {
		return findSlot() ? e.i() : 0;
	}

	/*
	 * Start video playback for this zone
	 * 
	 * @param listener
	 * 
	 * @param useDialog
	 */
	private boolean play(m listener, boolean useDialog) {
		// A request made while a video plays is refused and leaves that play as it is.
		if (c) {
			return false;
		}
		this.g = listener;
		this.h = useDialog;

		// Load the zone
		if (d == null) {
			e = AdColony.adManager().f();
		} else {
			e = AdColony.adManager().a(d);
		}

		// Don't proceed unless we have all the components we need.
		if (AdColony.h || e == null) {
			a(false);
		} else {
			f = e.p();
			if (f == null || f.f() == false) {
				a(false);
			} else {
				if (!e.n()) {
					a(false);
					return false;
				}
				// Seconds since the epoch (12345678 ms gives "12345") and a random value from 0 to
				// 32767. Both fill the placeholders in this request's tracking URLs.
				i = System.currentTimeMillis() / 1000L + "";
				j = (int) (Math.random() * 32768.0) + "";

				// Track the request made event
				ReportingManager.logVideoRequest(this);

				e.a(e.m() + 1);
				// Set before the player starts, so any later request is refused until a(boolean)
				// clears it.
				c = true;

				ReportingManager.logVideoStart(this);
				final Activity activity = AdColony.activity();
				// AdColonyVideo hands this ad to the player activity through static fields, which
				// are reset before every play.
				AdColonyVideo.a = this;
				AdColonyVideo.e = false;
				AdColonyVideo.d = 0;
				AdColonyVideo.b = 0;
				AdColonyVideo.c = 0;
				AdColonyVideo.g = false;

				// AdColony.g selects the overlay activity instead of the fullscreen one.
				if (AdColony.g) {
					activity.startActivity(new Intent(activity,
							AdColonyOverlay.class));
					return true;
				} else {
					activity.startActivity(new Intent(activity,
							AdColonyFullscreen.class));
					return true;
				}
			}
		}
		return false;
	}

	private String rewardName() {
		return findSlot() ? e.h() : "undefined";
	}

	/**
	 * Looks up the slot for the zone ID; returns whether one was found.
	 */
	private boolean findSlot() {
		if (d != null) {
			e = AdColony.adManager().a(d);
			if (e != null) {
				return true;
			}
		}
		return false;
	}

	private int f() {
		return findSlot() ? e.k() : 0;
	}

	private int g() {
		return findSlot() ? e.j() : 0;
	}

	/**
	 * Helper function that searches a given string for a specified substring
	 * and replaces it
	 * 
	 * @param str
	 *            the base string to be searched
	 * @param search
	 *            the substring to be replaced
	 * @param replace
	 *            the replacement substring
	 * @return the new string with the substring
	 */
	private static String replace(String str, String search, String replace) {
		// Each pass searches again from the start. The search string must be non-empty, and the
		// replacement must not contain it, or the loop never ends.
		int index = str.indexOf(search);
		while (index >= 0) {
			str = str.substring(0, index) + replace
					+ str.substring(index + search.length());
			index = str.indexOf(search);
		}
		return str;
	}

	/**
	 * Submits the zone's tracking URLs for an event, with the timestamp and
	 * random placeholders filled in.
	 * 
	 * @param event
	 *            the event responsible for the tracking url submission
	 */
	final void a(String event) {
		// Relies on f having been set, which play(m, boolean) does before playback starts.
		aj tlist = f.d.b(event);
		if (tlist != null) {
			for (int index = 0; index < tlist.b(); index++) {
				String url = replace(tlist.a(index).toString(), "[ADCOLONY_TIMESTAMP]",
						this.i);
				url = replace(url, "[ADCOLONY_RAND]", j);
				ReportingManager.submitTrackingURL(url);
			}
		}
	}

	/**
	 * Called when video playback ends.
	 * 
	 * @param completed
	 *            determines whether the video completed or not
	 */
	final void a(boolean completed) {
		c = false;
		// Only completed plays with h set call e.e(). If AdColony.e is also set, this ad is posted
		// to AdColony.d and the method returns early.
		if (completed && h) {
			e.e();
			if (AdColony.e) {
				AdColony.d.obtainMessage(0, this).sendToTarget();
				return;
			}
		}
		m adListener = g;
		if (adListener != null) {
		}
	}

	/**
	 * Returns whether the dialogs, the close button graphics and the ad
	 * manager are ready.
	 */
	public final boolean a() {
		if (AdColonyDialog.isReady() && AdColonyVideoDialog.isReady()) {
			// The graphics load once per instance; later calls only check readiness again.
			if (k == null) {
				s skin = AdColony.adManager().g;
				if (skin.a("close-button-normal")
						&& skin.a("close-button-pushed")) {
					k = new h(skin.b(
							"close-button-normal").b());
					l = new h(skin.b(
							"close-button-pushed").b());
				} else {
					return false;
				}
			}
			return AdColony.adManager().e();
		} else {
			return false;
		}
	}

	/**
	 * Plays a video ad.
	 * 
	 * @param listener
	 *            the listener for tracking this video
	 * @param useDialog
	 *            determines whether to use the default reward dialog or not.
	 */
	public final boolean a(m listener, boolean useDialog) {
		// As in play(m, boolean), a request made while a video plays is refused, here before it can
		// change the reward flag or the listener of that play.
		if (c) {
			return false;
		}
		// useDialog only sets AdColony.e. Playback always calls play with true, so h ends up true.
		AdColony.e = useDialog;
		if (!isSlotAvailable()) {
			this.g = listener;
			a(false);
			return false;
		} else {
			a = this.e.h();
			b = this.e.i();
			return play(listener, true);
		}
	}

}
