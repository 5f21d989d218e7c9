/*
 * Walks the launch by hand. The intent the game starts for a result is run as MyVideoView while
 * the game sits paused and stopped. Game.toFront then hands that intent back, and
 * Game.createSurface gives the game its surface.
 */
package com.solsatra.android.ANMP.GloftMACS;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the game as a device would, doing only the host's part, and prints the log.
 * mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws InterruptedException {
		ShadowLog.stream = System.out;
		ActivityController<GameActivity> game = Game.launch();
		Intent intro = shadowOf(game.get()).getNextStartedActivityForResult().intent;
		game.pause().stop();
		MyVideoView video = Robolectric.buildActivity(MyVideoView.class, intro).setup().get();
		// Polls every 100 ms, with no time limit, until the video activity finishes on its own.
		while (!video.isFinishing())
			Thread.sleep(100);
		Game.toFront(game, intro);
		Game.createSurface();
		Thread.sleep(1000);
		Game.end(game);
	}
}
