package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ad SDK's fullscreen player: when started, it reports the play as ended and
 * finishes.
 */
public class AdColonyFullscreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdColonyVideo.a.a(true);
		finish();
	}
}
