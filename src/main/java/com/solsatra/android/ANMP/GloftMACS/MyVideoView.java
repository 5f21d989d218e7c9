/*
 * A full-screen intro screen shown before the game starts. It picks a layout by screen size and
 * finishes itself after about 1.5 seconds or on any touch. Before finishing it sets the static
 * videoCompleted flag, which GameActivity reads through isVideoCompleted. The flag is reset in
 * onCreate and onStart, so it reads true only after completeAndFinish has run. Each onResume
 * starts a background thread that waits and then completes the screen.
 */
package com.solsatra.android.ANMP.GloftMACS;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;

public class MyVideoView extends Activity implements Runnable
{
	public static boolean videoPlaying = false;

	private static boolean autoFinish 	= true;

	private Timer timer;

	/**
	 * Static, so GameActivity can read it without a reference to this activity.
	 */
	public static boolean videoCompleted = false;


	private void completeAndFinish(){
		videoCompleted = true;
		finish();
	}

	private void closeVideo(){
		finish();
	}

	private static void initializeVideo() {
		videoCompleted = false;
	}

	/**
	 * Reports the flag as 1 or 0 for callers that compare against integers.
	 */
	public static int isVideoCompleted(){
		return videoCompleted ? 1 : 0;
	}

	private static void pauseVideo() {
	}

	private static void playVideo() {
		videoCompleted = false;
	}

	private static void seekVideoTo() {
	}

	private static void stopVideo() {
	}

	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		// Window features must be requested before any content is set, so this stays ahead of
		// setContentView.
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		boolean isXlargeScreen = ( ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK )
				== Configuration.SCREENLAYOUT_SIZE_XLARGE );
		boolean isLargeScreen = ( ( getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK )
				== Configuration.SCREENLAYOUT_SIZE_LARGE );
		boolean useLargeLayout = isXlargeScreen || isLargeScreen;
		Display display = ( (WindowManager)getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
		int SCR_H = display.getHeight();
		int SCR_W = display.getWidth();
		// On API 11 and 12 the measured height is reduced by 48 before the layout choice.
		if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1 ) {
			SCR_H = SCR_H - 48;
		}
		System.out.println( "__________________________ SCR_W: " + SCR_W + "  SCR_H: " + SCR_H + "    " + useLargeLayout );
		// Large and extra-large screens use videoviewxx. Otherwise both sides must be 1800 or less
		// for videoview. For example, a normal-size 1920x1080 display exceeds 1800 in width and
		// gets videoviewx.
		if ( useLargeLayout ) {
			setContentView( R.layout.videoviewxx );
		} else{
			if( SCR_W <= 1800 && SCR_H <= 1800 )
			{
				setContentView( R.layout.videoview );
			}
			else
			{
				setContentView( R.layout.videoviewx );
			}
		}

		videoCompleted = false;
	}

	protected void onDestroy()
	{
		super.onDestroy();

	}

	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		return super.onKeyDown( keyCode, event );
	}

	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		return super.onKeyUp( keyCode, event );
	}

	protected void onPause()
	{
		super.onPause();
	}

	protected void onResume()
	{
		super.onResume();

		// A new timer thread starts on every resume, so pausing and resuming leaves more than one
		// thread that will call completeAndFinish.
		new Thread( MyVideoView.this ).start();
	}

	protected void onStart()
	{
		super.onStart();

		videoCompleted = false;
	}

	protected void onStop()
	{
		super.onStop();
	}

	public boolean onTouchEvent( MotionEvent event )
	{
		// Any touch event, including the first down, completes and closes the screen.
		completeAndFinish();
		return true;
	}

	public void onWindowFocusChanged (boolean hasFocus) {
	}

	public void run()
	{
		int index = 0;

		// The loop runs exactly three times, about 1500 ms in total. An interrupted sleep is
		// ignored and counts as one pass.
		do {
			index = index + 1;
			try {
				Thread.sleep( 500 );
			} catch(Exception e) {
			}
		} while( index != 3 );

		completeAndFinish();
	}

}
