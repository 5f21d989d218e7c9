/*
 * Hosts the native GL game and implements the callbacks its base class uses for the keyboard,
 * browser, banners, exit and disk space. onResume launches the intro video activity with request
 * code 200 until MyVideoView reports completion. onActivityResult for that code clears
 * videoPending, and isRunnable reports that so the game can run. Once no video launch is needed,
 * onResume initializes SendInfo, PortingJNI and DataSharing, each once per process. The static
 * flags outlive activity instances, and editText, the hidden FakeEditText, is placed under the GL
 * view in createView.
 */
package com.solsatra.android.ANMP.GloftMACS;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.solsatra.android.ANMP.GloftMACS.GLUtils.SUtils;
import com.solsatra.gl.GL2JNIActivity;
import com.solsatra.gl.GL2JNILib;
import com.solsatra.glot.PortingJNI;

public class GameActivity extends GL2JNIActivity {

	/**
	 * These statics persist across activity instances in the same process, which is what lets each
	 * one-time initialization in onResume be skipped on later instances.
	 */
	private static DataSharing	dataSharing					= null;
	private static boolean		sendInfoStarted				= false;
	private static boolean		videoPending				= true;
	private static boolean		portingInitialized			= false;
	private static boolean		dataSharingInitialized		= false;

	private static AdServer		adServer					= null;

	public static GameActivity	instance2					= null;

	public FakeEditText			editText					= null;
	public Handler				handler						= new Handler();

	public static void UpdateCashWithAmount(int amount, String currencyStr, String uniqueID) {

	}

	public GameActivity() {
		Log.d("GAME", "GameActivity::GameActivity");

		// instance belongs to the base class, while instance2 is set only in onCreate, so
		// getActivityContext returns null before that.
		instance = this;

		setLibraryName("SolsatraPadforLGTV");
	}

	public static Activity getActivityContext() {
		return instance2;
	}

	/**
	 * Returns true only when the video activity was actually started. It returns false if the
	 * video already completed or if the launch threw.
	 */
	private boolean startIntroVideo() {
		// Check video was completed or not
		if ( MyVideoView.isVideoCompleted() == 0 ) {

			Log.i("MyVideoView", "Start video from game");

			try {
				Intent intent = new Intent();
				intent.setClassName(getPackageName(), getPackageName() + ".MyVideoView");
				startActivityForResult(intent, 200);
				return true;
			} catch (Exception ex) {
				Log.e("GAME", "exception=" + ex.toString());
			}
		}
		return false;
	}

	/**
	 * Also sets the SUtils context as a side effect. The loop stops at its first entry, so the
	 * result is always "/sdcard/Android/data/" followed by that one package string.
	 */
	private String getResourcePath() {
		String resourcePath = "";

		SUtils.setContext(this);

		String[] filenames = { "com.solsatra.android.ANMP.GloftMACS" };
		for (int n = 0; n < filenames.length; n++) {
			resourcePath = "/sdcard/Android/data/" + filenames[n];
			break;
		}
		return resourcePath;
	}

	@Override
	public final void createView() {
		super.createView();
		Log.d("GAME", "GameActivity::createView");

		// The GL view is re-added after the edit text, so it is drawn above it and the field stays
		// hidden.
		layout.removeViewInLayout(view);
		layout.addView(editText);
		layout.addView(view);
		setContentView(layout);

		adServer = new AdServer(this, 3);
		adServer.attach(layout);
	}

	@Override
	public final void setResourcePath(String resourcePath) {
		GL2JNILib.setResourcePath(resourcePath);
	}

	public static void splashScreenFunc(String endCountStr) {

	}

	@Override
	public final void loadNativeLibrary(final String libraryName) {
		System.loadLibrary(libraryName);
	}

	@Override
	public final boolean isRunnable() {
		// Pushes the resource path to native code on every call, not only the first.
		GL2JNILib.setResourcePath(getResourcePath());
		// videoPending starts true and is cleared only when the video activity returns, so the
		// game runs only after that.
		return videoPending == false;
	}

	@Override
	public final void scheduleExit() {

		// Posts the exit runnable only for a live activity, but the process is killed in either
		// case.
		if (instance2.isFinishing() == false) {
			handler.post(new ExitRunnable(this));
			super.scheduleExit();
		}

		// Kill current process
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public final void openBrowser(String uri) {
		if (uri != null && uri.length() > 0)
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}

	@Override
	public final byte[] getKeyboardText() {
		byte[] bytes = null;

		// Returns null when there is no field or no active session. Otherwise it returns the
		// trimmed text encoded with the platform default charset.
		if (editText != null && editText.pendingText != null)
			bytes = editText.pendingText.toString().trim().getBytes();

		return bytes;
	}

	@Override
	public final int isKeyboardVisible() {
		Log.d("GAME", "GameActivity.IsKeyboardVisible visible=" + ((getCurrentFocus() == editText) == true ? 1 : 0));

		// The keyboard counts as visible exactly when the hidden field holds window focus.
		return (getCurrentFocus() == editText) == true ? 1 : 0;
	}

	@Override
	public final void showKeyboard(final int show, String prompt) {
		Log.d("GAME", "ShowKeyboard visible=" + show);
		// A show value of 0 closes the keyboard only if it is open. Any other value opens it with
		// the prompt, or, if it is already open, just reseeds the buffer with the prompt.
		if (show == 0) {
			if (isKeyboardVisible() == 1)
				editText.postClosedNotification();
		} else {
			if (isKeyboardVisible() == 0)
				FakeEditText.ShowKeyboard(editText, handler, getCurrentFocus(), prompt);
			else
				editText.beginInput(prompt);
		}
	}

	@Override
	public final void startIGPActivity(final int requestID, final String en_name) {

	}

	@Override
	public final void showBanner() {
		// The static banner state is reset before each show.
		AdServer.bannerState = 0;
		adServer.show(this.layout);
	}

	@Override
	public final void hideBanner() {
		adServer.hide();
	}

	@Override
	public final void notifyIGPClosed() {
		Log.d("GAME", "GameActivity.OnIGPClosed");
		super.notifyIGPClosed();
	}

	@Override
	public final float getFreeDiskSpace() {
		return SUtils.getFreeSpace(getResourcePath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the video request is handled, and its result code is ignored, so a video closed any
		// way at all unblocks the game.
		if (requestCode == 200)
		{
			videoPending = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("GAME", "GameActivity::onCreate");
		super.onCreate(savedInstanceState);

		instance2 = this;

		// editText is an instance field, so each new activity instance builds its own field here.
		if (editText == null)
			editText = new FakeEditText(this);


	}

	@Override
	protected void onDestroy() {
		Log.i("GAME", "GameActivity::onDestroy");

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i("GAME", "GameActivity::onPause");

		// A finishing activity resets videoPending, so the next launch checks the video again.
		if (isFinishing()) {
			videoPending = true;
			// Dropping the field on finish means a later isKeyboardVisible or showKeyboard on this
			// instance sees null.
			editText = null;
		}

	}

	@Override
	protected void onResume() {
		Log.i("GAME", "GameActivity::onResume");
		super.onResume();

		boolean result = true;
		// result stays true when no video launch is needed. It becomes false only while the video
		// activity is being started, which delays initialization until the resume after the video
		// returns.
		if (videoPending == true)
			result = !startIntroVideo();
		if (result == true) {


			if (sendInfoStarted == false) {
				SendInfo.setContext(this);
				sendInfoStarted = true;
			}

			if (portingInitialized == false) {
				PortingJNI.Init(this);
				portingInitialized = true;
			}

			if (dataSharingInitialized == false) {
				dataSharing = new DataSharing();
				DataSharing.init(this);
				dataSharingInitialized = true;
			}
		}
	}

	@Override
	protected void onStart() {
		Log.i("GAME", "GameActivity::onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i("GAME", "GameActivity::onStop");
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			// Immersive full-screen flags are reapplied each time focus returns, on API 19 and
			// later. Any exception is ignored so focus handling still reaches super.
			if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		} catch (Exception ex) {

		}
		super.onWindowFocusChanged(hasFocus);
	}
}
