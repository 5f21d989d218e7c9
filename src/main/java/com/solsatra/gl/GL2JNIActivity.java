/*
 * Hosts a native-code game: on first start or resume it loads the native library, picks a
 * landscape orientation from the system auto-rotate setting, creates sensors, a wake lock and the
 * native layer, then copies raw resources to external storage. Most static s-prefixed methods
 * forward to the object held in the static field instance, so they depend on startGame having set
 * it. Key presses, gamepad keys and joystick motion are forwarded to GL2JNILib. onPause and
 * onResume switch sensors, the wake lock and the native pause state, using the paused flag so the
 * two stay paired. When the activity is finishing, onPause clears shared state and ends the
 * process.
 */
package com.solsatra.gl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftMACS.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftMACS.MyVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

public class GL2JNIActivity extends Activity {

    private static final String TAG = "GLF";
    /**
     * Set by startGame only while it is null, and cleared in onPause when finishing; the static
     * forwarding methods dereference it, so calling them before startGame or after finishing
     * throws NullPointerException.
     */
    public static GL2JNIActivity instance = null;
    public static GL2JNIView view;
    public static RelativeLayout layout;

    // WAKE LOCK
    public static boolean keepScreenOnFlag = true;
    /**
     * Created in startGame as a full wake lock; keepScreenOn treats a null lock as nothing to do,
     * so requests made earlier only update keepScreenOnFlag.
     */
    static PowerManager.WakeLock wakeLock = null;

    /**
     * Handler() binds to the looper of the thread that builds the activity, so scheduleExit posts
     * its task to that thread.
     */
    private Handler handler = new Handler();

    // ACCELEROMETER
    private SensorManager sensorManager;

    private OrientationEventListener orientationListener = null;
    private Sensor accelerometer;
    /**
     * Keeps the game's last request from enableAccelerometer, so setSensorsListening(true) after a
     * resume re-registers only what was asked for; a pause unregisters without changing it.
     */
    private boolean accelerometerEnabled;

    private Sensor gyroscope = null;
    private boolean gyroscopeEnabled = false;

    private SensorEventListener sensorListener;

    /**
     * Guards startGame, which both onStart and onResume call, so the setup runs once per start;
     * SetOrientation also ignores requests until it is true.
     */
    boolean gameStarted = false;

    /**
     * Read only by startGame, so setLibraryName has to run before the first start to change which
     * library is loaded.
     */
    String libraryName = "gl2jni";

    /**
     * Display rotation captured once in startGame.
     */
    int rotation;
    /**
     * Input devices seen by updateInputDevices, compared by object reference rather than by id.
     */
    Vector devices = new Vector<>();
    public boolean pointerRegistered = false;
    /**
     * Pairs native onPause and onResume calls: two onPause calls without a resume between them
     * reach GL2JNILib.onPause once.
     */
    public boolean paused = false;

    private Process process = null;

    /**
     * Scales one axis reading against the device's own range; with flat 0.1, min -1 and max 1, a
     * reading of 0.05 gives 0, 0.6 gives 0.6/1 = 0.6, and -0.5 gives 0.5/-1 = -0.5.
     */
    public static float ProcessAxis(InputDevice.MotionRange mr, float cur) {
        float abs_orig = Math.abs(cur);
        float abs_final;
        // Readings inside the flat band count as centred, so a resting stick sends exactly 0
        // rather than small drift. An axis that the device lacks has no range and counts as centred.
        if (mr == null || abs_orig <= mr.getFlat()) {
            abs_final = 0;
        } else {
            // The magnitude is positive, so dividing by the negative minimum restores the sign;
            // with an uneven range such as min -2 and max 1, a reading of -1 becomes 1/-2 = -0.5
            // while +1 becomes 1.
            if (cur < 0) {
                abs_final = abs_orig / mr.getMin();
            } else {
                abs_final = abs_orig / mr.getMax();
            }
        }
        return abs_final;
    }

    /**
     * Requests a screen orientation on the current instance; the request is dropped below API
     * level 9, when there is no instance, or before startGame has finished.
     */
    public static void SetOrientation(int orientation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (instance != null) {
                if (instance.gameStarted) {
                    Log.d(TAG, "SetOrientation: " + orientation);
                    instance.setRequestedOrientation(orientation);
                }
            }
        }
    }

    /**
     * Scratch field overwritten with the device of the latest event by updateInputDevices and by
     * both dispatch methods.
     */
    InputDevice dev;

    /**
     * Adds the event's device to devices when no entry is the same object, then tells the native
     * side through RemoveDevice about tracked devices it no longer matches, by name, and drops
     * them from the list.
     */
    private void updateInputDevices(InputEvent event) {
        dev = event.getDevice();
        boolean known = false;
        int[] ids = InputDevice.getDeviceIds();
        for (Iterator i = devices.iterator(); i.hasNext(); ) {
            if (dev == (i.next())) known = true;
        }
        if (known == false) devices.add(dev);

        boolean exists = false;
        for (Iterator i = devices.iterator(); i.hasNext(); ) {
            InputDevice d = (InputDevice) i.next();
            int n = 0;
            while (n < ids.length) {
                InputDevice dev2 = InputDevice.getDevice(n);
                if (dev2 != null) if (dev2 == d) exists = true;
                n++;
            }
            if (exists == false) {
                GL2JNILib.RemoveDevice(d.getName());
                devices.remove(d);
            }
        }
    }

    /**
     * Unregistering first means a repeated call with true does not register the listener twice,
     * and a call with false only unregisters; with no sensorManager, before startGame or after
     * finishing, nothing happens.
     */
    private void setAccelerometerListening(boolean listening) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener, accelerometer);
            if (listening) {
                sensorManager.registerListener(
                        sensorListener,
                        accelerometer,
                        SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    private void setGyroscopeListening(boolean listening) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener, gyroscope);
            if (listening) {
                sensorManager.registerListener(
                        sensorListener,
                        gyroscope,
                        SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    /**
     * Activation restores each sensor to the game's last request; deactivation stops both without
     * touching those flags, so a pause and resume keep the game's choice.
     */
    private void setSensorsListening(boolean active) {
        if (active) {
            setAccelerometerListening(accelerometerEnabled);
            setGyroscopeListening(gyroscopeEnabled);
        } else {
            setAccelerometerListening(false);
            setGyroscopeListening(false);
        }
    }

    /**
     * Hands the parent of the window's root view to the native layer through
     * processTouchpadAsPointer; any exception on the way is swallowed.
     */
    private void enableTouchpadPointer(boolean enable) {
        try {
            View v = getWindow().getDecorView().getRootView();
            if (v != null) {
                ViewParent p = v.getParent();
                if (p != null)
                    GL2JNILib.processTouchpadAsPointer(0, p, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * true lets the sensor switch between the two landscape directions, false holds one fixed
     * landscape.
     */
    private void setSensorOrientation(boolean flagLandscape) {
        if (flagLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    /**
     * Starts MyVideoView by class name with request code 200, passing the file as a path under
     * SUtils.getSDFolder(); videoPlaying is set before the start, and false is returned only when
     * building or starting the intent throws.
     */
    private boolean launchVideo(String fileName) {
        Log.i("MyVideoView", "Start video from game");
        try {
            MyVideoView.videoPlaying = true;
            Intent video_intent = new Intent();
            video_intent.setClassName(this.getPackageName(), this.getPackageName() + ".MyVideoView");
            video_intent.putExtra("video_name", SUtils.getSDFolder() + "/" + fileName);
            startActivityForResult(video_intent, 200);
            Log.d("GLF", "GL2JNIActivity.LaunchVideoplayer(" + SUtils.getSDFolder() + "/" + fileName + ")");
            return true;
        } catch (Exception e) {
            Log.e("GLF", "exception=" + e.toString());
            return false;
        }

    }

    /**
     * Acquires or releases the wake lock only when that changes whether it is held, and reports
     * whether it did; set=true while already held returns false, as does a null lock.
     */
    private static boolean keepScreenOn(boolean set) {
        boolean result = false;
        if (wakeLock != null) {
            if (set && !wakeLock.isHeld()) {
                wakeLock.acquire();
                result = true;
            } else if (!set && wakeLock.isHeld()) {
                wakeLock.release();
                result = true;
            }
        }

        return result;
    }

    /**
     * Copies the raw data resources from the apk to the /sdcard/Android/data folder, skipping files that already exist.
     */
    private void extractDataFiles() {
        // Creates the target folder when it is missing, so the FileOutputStream below can create
        // files inside it.
        File f = new File("/sdcard/Android/data/com.solsatra.android.ANMP.GloftMACS");
        if (!(f.exists() && f.isDirectory())) {
            f.mkdirs();
        }

        // Parallel to file_names: resources[i] is the raw resource name looked up with
        // getIdentifier and file_names[i] the name written to disk, so both arrays must keep the
        // same order and length.
        String[] resources = {
                "a",
                "b",
                "c",
                "d",
                "e",
                "f",
                "g",
                "h",
                "eventparameters",
                "gllegacy"
        };

        String[] file_names = {
                "a",
                "b",
                "c",
                "d",
                "e",
                "f",
                "g",
                "h",
                "eventparameters.json",
                "gllegacy.core"
        };

        // A file left on disk by an earlier run is kept even when the packaged resource has
        // changed since.
        for (int i = 0; i < file_names.length; i++) {
            File file = new File("/sdcard/Android/data/com.solsatra.android.ANMP.GloftMACS", file_names[i]);
            if (!file.exists()) {
                try {

                    // One 512 KiB buffer serves the whole read-write loop of a single file.
                    byte[] buffer = new byte[512 * 1024];
                    InputStream is = this.getResources()
                            .openRawResource(getResources().getIdentifier(resources[i], "raw", getPackageName()));
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        int read = is.read(buffer);
                        while (read != -1) {
                            fos.write(buffer, 0, read);
                            read = is.read(buffer);
                        }
                    } finally {
                        // Closing in finally releases both streams even when a read or write
                        // throws; the IOException then reaches the catch below.
                        fos.close();
                        is.close();
                    }
                } catch (IOException e) {
                    // A partly written file is removed, so that the next run copies it again.
                    Log.e(TAG, "cannot extract " + file_names[i] + ": " + e);
                    file.delete();
                }
            }
        }
    }

    /**
     * Starts the installer activity when that class exists in this package and its static
     * sbStarted field is false or unreadable; returns true only when the intent was sent, and
     * false quietly when the class is absent.
     */
    private boolean launchInstaller() {
        try {

            String cls = this.getPackageName() + ".installer.GameInstaller";
            Class installer = Class.forName(cls);
            boolean showed = false;
            try {

                // getBoolean(null) reads a static field, so no instance is needed.
                showed = installer.getField("sbStarted").getBoolean(null);
            } catch (Exception e) {

                showed = false;
            }
            if (!showed) {
                Intent installer_intent = new Intent();
                installer_intent.setClassName(this.getPackageName(), cls);
                Log.i("GL2JNIActivity", "startActivity: " + cls);
                startActivityForResult(installer_intent, 0);
                return true;
            }
        } catch (ClassNotFoundException e) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Setup order matters: the native library loads before GL2JNILib.init, instance is set before
     * the wake lock line that reads it, and gameStarted is set last, so a throw partway leaves the
     * next onStart or onResume to try again.
     */
    private void startGame() {

        if (gameStarted == false) {
            Log.d(TAG, "startGame");

            if (instance == null) instance = this;
            loadNativeLibrary(libraryName);

            // Only above API level 8 is the auto-rotate setting consulted; older devices keep the
            // manifest orientation.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                int sysAutoRotate = 0;
                try {
                    // ACCELEROMETER_ROTATION reads 1 when the user has auto-rotate switched on.
                    sysAutoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                } catch (Settings.SettingNotFoundException e) {
                    Log.i("GLF", "cannot get auto-rotate status");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }

                Log.i("GLF", "sysAutoRotate is " + sysAutoRotate);

                // auto-rotate off: fixed landscape, otherwise sensor-driven landscape
                if (sysAutoRotate != 1) {
                    // A missing setting leaves sysAutoRotate at 0 and so also ends here, after the
                    // catch block's own request.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }

            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            rotation = display.getRotation();

            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // The gyroscope stays null on older systems or devices without one; enableGyroscope
            // checks for that.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
                gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

            sensorListener = new ActivitySensorListener(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                orientationListener = new OrientationListener(this, this);

            wakeLock = ((PowerManager) GL2JNIActivity.instance.getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "GL2JNIActivity");

            // Native init runs before the data files are copied out.
            GL2JNILib.init();
            extractDataFiles();
            gameStarted = true;

        }
    }

    // assoc game functions---------------------------------------------

    public static void sBrowserLaunch(String url) {
        GL2JNIActivity.instance.openBrowser(url);
    }

    /**
     * Stops sensors and clears gameStarted, then posts PostedTask to the handler, so the exit work
     * runs later on the handler's thread rather than inside this call.
     */
    public static void sExitGame() {
        GL2JNIActivity.instance.setSensorsListening(false);
        Log.d("GLF", "ExitGame");
        GL2JNIActivity.instance.gameStarted = false;
        GL2JNIActivity.instance.scheduleExit();
    }

    public static byte[] sGetKeyboardText() {
        return GL2JNIActivity.instance.getKeyboardText();
    }

    public static void sHideBanner() {
        GL2JNIActivity.instance.hideBanner();
    }

    public static void sIGPLaunch(int currentLanguage, String gameCode) {
        GL2JNIActivity.instance.startIGPActivity(currentLanguage, gameCode);
    }

    public static int sIsKeyboardVisible() {
        Log.d("GLF", "GL2JNIActivity.sIsKeyboardVisible");
        return GL2JNIActivity.instance.isKeyboardVisible();
    }

    /**
     * The flag is stored first so onResume re-applies it after a pause; before startGame only the
     * flag changes.
     */
    public static void sKeepScreenOn(boolean set) {
        GL2JNIActivity.keepScreenOnFlag = set;
        keepScreenOn(set);
    }

    public static boolean sLaunchVideoPlayer(String fileName) {
        return GL2JNIActivity.instance.launchVideo(fileName);
    }

    public static void sSetOrientationState(boolean landscape) {
        GL2JNIActivity.instance.setSensorOrientation(landscape);
    }

    public static void sShowBanner(int pos) {
        GL2JNIActivity.instance.showBanner();
    }

    public static void sShowKeyboard(int show, String text, int maxLen) {
        GL2JNIActivity.instance.showKeyboard(show, text);
    }

    /**
     * Builds the GL view inside a RelativeLayout and makes it the content; onPause and onResume
     * pause, resume and start sensors for the view only once it exists.
     */
    public void createView() {
        Log.i(TAG, "GL2JNIActivity::createView");
        view = new GL2JNIView(getApplication(), false);
        layout = new RelativeLayout(this);
        layout.addView(view);
        setContentView(layout);
        view.requestFocus();
    }

    public void showKeyboard(int show, String text) {
        Log.d("GLF", "GL2JNIActivity.ShowKeyboard not implemented!");
    }

    public void setResourcePath(String path) {
        GL2JNILib.setResourcePath(path);
    }

    /**
     * Registers or unregisters now and stores the choice so setSensorsListening can restore it
     * after a resume.
     */
    public final void enableAccelerometer(boolean enabled, float samplingRate) {
        System.out.print("enableAccelerometer " + enabled + ": " + samplingRate + " Hz");
        setAccelerometerListening(enabled);
        accelerometerEnabled = enabled;
    }

    /**
     * A negative language becomes 0, so -1 is sent as 0. Class.forName serves as a presence test:
     * IGPFreemiumActivity is tried first, then IGPActivity if that class is absent or starting it
     * threw; if both fail nothing starts.
     */
    public void startIGPActivity(int language, String gamecode) {
        int lang;

        if (language < 0)
            lang = 0;
        else
            lang = language;

        try {

            String cls = this.getPackageName() + ".IGPFreemiumActivity";
            Class.forName(cls);
            Intent intent_igp = new Intent();
            intent_igp.setClassName(this.getPackageName(), cls);
            intent_igp.putExtra("language", lang);
            intent_igp.putExtra("gamecode", gamecode);
            Log.d("GLF", "startActivity: " + cls);
            startActivity(intent_igp);
            return;
        } catch (ClassNotFoundException e) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {

            String cls = this.getPackageName() + ".IGPActivity";
            Class.forName(cls);
            Intent intent_igp = new Intent();
            intent_igp.setClassName(this.getPackageName(), cls);
            intent_igp.putExtra("language", lang);
            intent_igp.putExtra("gamecode", gamecode);
            Log.d("GLF", "startActivity: " + cls);
            startActivity(intent_igp);
            return;
        } catch (ClassNotFoundException e) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void loadNativeLibrary(String lib) {
        System.loadLibrary(lib);
    }

    public boolean isRunnable() {
        return true;
    }

    /**
     * Returns the resulting state, so enable=true on a device without a gyroscope returns false
     * and leaves it disabled.
     */
    public final boolean enableGyroscope(boolean enable, float samplingRate) {
        if (gyroscope == null) {
            System.out.print("gyroscope unavailable");
            gyroscopeEnabled = false;
        } else {
            System.out.print("enableGyroscope " + enable + ": " + samplingRate + " Hz");
            setGyroscopeListening(enable);
            gyroscopeEnabled = enable;
        }
        return this.gyroscopeEnabled;
    }

    /**
     * Posting defers the exit work to the handler's thread after the current call returns.
     */
    public void scheduleExit() {
        PostedTask task = new PostedTask(this);
        handler.post(task);
    }

    @Override
    public void finish() {

        super.finish();
    }

    /**
     * A null or empty url does nothing; a failure to start the view intent, such as no app able to
     * handle it, is only printed.
     */
    public void openBrowser(String url) {
        if ((url != null) && (url.length() > 0)) {
            Intent launchBrowser;
            try {
                launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(launchBrowser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void setLibraryName(String libname) {
        libraryName = libname;
    }

    public byte[] getKeyboardText() {
        Log.d("GLF", "GL2JNIActivity.ShowKeyboard not implemented! return null;");
        return null;
    }

    public void notifyIGPClosed() {
        Log.d("GLF", "GL2JNIActivity.OnIGPClosed");
        GL2JNILib.OnIGPClosed();
    }

    public float getFreeDiskSpace() {
        return 0;
    }

    public final int getWindowWidth() {
        int width = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Log.i(TAG, "GetWindowWidth " + width);
        return width;
    }

    public final int getWindowHeight() {
        int height = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        Log.i(TAG, "GetWindowHeight " + height);
        return height;
    }

    public void hideBanner() {
    }

    public void showBanner() {
    }

    /**
     * Stick 0 comes from the X and Y axes, stick 1 from Z and RZ. Batched historical samples are
     * sent oldest first, then the current sample, so the native side sees each position the event
     * carries; the event still goes on to the default dispatch, whose result is returned.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // Only joystick-class moves are read as sticks. Every other generic motion goes straight
        // to the default dispatch.
        if ((ev.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // The current default input method id is read for every move and sent with each
                // stick report.
                String defaultIMM = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                dev = ev.getDevice();
                if (dev == null) return super.dispatchGenericMotionEvent(ev);
                else {
                    String id = dev.getName();

                    InputDevice.MotionRange rangeX = dev.getMotionRange(MotionEvent.AXIS_X, ev.getSource());
                    InputDevice.MotionRange rangeY = dev.getMotionRange(MotionEvent.AXIS_Y, ev.getSource());
                    InputDevice.MotionRange rangeRX = dev.getMotionRange(MotionEvent.AXIS_Z, ev.getSource());
                    InputDevice.MotionRange rangeRY = dev.getMotionRange(MotionEvent.AXIS_RZ, ev.getSource());

                    int historySize = ev.getHistorySize();

                    for (int k = 0; k < historySize; k++) {
                        float histX = ev.getHistoricalAxisValue(MotionEvent.AXIS_X, k);
                        float histY = ev.getHistoricalAxisValue(MotionEvent.AXIS_Y, k);
                        float histRX = ev.getHistoricalAxisValue(MotionEvent.AXIS_Z, k);
                        float histRY = ev.getHistoricalAxisValue(MotionEvent.AXIS_RZ, k);
                        GL2JNILib.AnalogicStickEvent(id, defaultIMM, 0, ProcessAxis(rangeX, histX), ProcessAxis(rangeY, histY));
                        GL2JNILib.AnalogicStickEvent(id, defaultIMM, 1, ProcessAxis(rangeRX, histRX), ProcessAxis(rangeRY, histRY));
                    }

                    float curX = ev.getAxisValue(MotionEvent.AXIS_X);
                    float curY = ev.getAxisValue(MotionEvent.AXIS_Y);
                    GL2JNILib.AnalogicStickEvent(id, defaultIMM, 0, ProcessAxis(rangeX, curX), ProcessAxis(rangeY, curY));

                    float curRX = ev.getAxisValue(MotionEvent.AXIS_Z);
                    float curRY = ev.getAxisValue(MotionEvent.AXIS_RZ);
                    GL2JNILib.AnalogicStickEvent(id, defaultIMM, 1, ProcessAxis(rangeRX, curRX), ProcessAxis(rangeRY, curRY));
                }

                return super.dispatchGenericMotionEvent(ev);
            }
        }
        return super.dispatchGenericMotionEvent(ev);

    }

    /**
     * Auto-repeats skip the native side. First presses and releases are reported with a pressed
     * flag that is true only for ACTION_DOWN. The event then goes to the default dispatch, which
     * can deliver it to onKeyDown or onKeyUp below, so a key may reach the native side both ways.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getRepeatCount() != 0) {
            return super.dispatchKeyEvent(event);
        } else {
            String defaultIMM = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            // Used when the event carries no device.
            String deviceName = "no device";
            dev = event.getDevice();
            if (dev != null) deviceName = dev.getName();

            int code = event.getKeyCode();

            GL2JNILib.GamepadKeyEvent(deviceName, defaultIMM, code, event.getAction() == KeyEvent.ACTION_DOWN);
            return super.dispatchKeyEvent(event);
        }
    }

    public int isKeyboardVisible() {
        Log.d("GLF", "GL2JNIActivity.IsKeyboardVisible not implemented! return 0;");

        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // results of started activities are ignored
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Native init runs here only when startGame has not yet marked the game started.
        if (!gameStarted) {
            GL2JNILib.init();
            gameStarted = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "GL2JNIActivity::onCreate");
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "GL2JNIActivity::onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys return false so the system still changes the volume; every other key goes to
        // the native side and is consumed.
        boolean isVolumeKey = (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
        if (!isVolumeKey) {
            GL2JNILib.OnKeyDown(keyCode);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean isVolumeKey = (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
        if (!isVolumeKey) {
            GL2JNILib.OnKeyUp(keyCode);
            return true;
        }
        return false;
    }

    /**
     * Turns off the orientation listener, then, when a view exists, hides the soft keyboard,
     * pauses the view and stops sensors. Native pause and wake lock release run once per pause
     * through the paused flag.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("GLF", "onPause");
        if (orientationListener != null) {
            orientationListener.disable();
        }

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            view.pause();

            setSensorsListening(false);

        }

        if (gameStarted && !paused) {
            // Releases the wake lock but leaves keepScreenOnFlag, so onResume can acquire it
            // again.
            keepScreenOn(false);
            GL2JNILib.onPause();
            paused = true;
        }
        // When finishing, static and sensor fields are cleared and the process ends, so a later
        // launch starts again from startGame with a fresh native library.
        if (isFinishing()) {
            instance = null;
            view = null;
            layout = null;

            if (orientationListener != null) {
                orientationListener.disable();
                orientationListener = null;
            }

            sensorListener = null;
            sensorManager = null;

            accelerometer = null;
            accelerometerEnabled = false;

            gyroscope = null;
            gyroscopeEnabled = false;

            gameStarted = false;
            stopService(getIntent());
            // Ending the process discards native state along with the Java fields cleared above.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Runs startGame first, which does nothing if already done, then re-enables listeners, the
     * view and sensors, and resumes native code only after a matching pause; isRunnable returning
     * false skips all of this.
     */
    @Override
    protected void onResume() {

        super.onResume();
        Log.i(TAG, "GL2JNIActivity::onResume");
        if (!isRunnable()) {
            return;
        } else {
            startGame();

            if (orientationListener != null)
                orientationListener.enable();

            if (view != null) {
                setSensorsListening(true);
                view.resume();
                view.requestFocus();
            }

            if (gameStarted && paused) {
                keepScreenOn(keepScreenOnFlag);
                GL2JNILib.onResume();
                paused = false;
            }
        }

    }

    /**
     * startGame may run here and again from onResume; gameStarted turns the second call into a
     * no-op.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isTaskRoot()) {
            // another instance is already running this task
            finish();
        } else {
            if (!isRunnable()) {
                return;
            } else {
                startGame();
            }
        }
    }

    /**
     * The root view's parent is passed to processTouchpadAsPointer on the first user interaction;
     * pointerRegistered is set even when that throws, so it is tried once per activity.
     */
    @Override
    public void onUserInteraction() {
        if (!pointerRegistered) {
            try {
                View v = getWindow().getDecorView().getRootView();
                if (v != null) {
                    ViewParent p = v.getParent();
                    if (p != null)
                        GL2JNILib.processTouchpadAsPointer(0, p, true);
                }
            } catch (Exception e) {
            }
            pointerRegistered = true;
        }
    }
}
