/*
 * Bridges Java and the native engine. The native methods are entry points that Java calls to drive
 * the engine: frames, resizing, input, lifecycle and paths. The public static methods are plain
 * getters and setters that report device, window, memory, CPU and storage facts. The five
 * view-setting fields are written by setViewSettings and read by GL2JNIView's config chooser after
 * it calls initGL and InitViewSettings. Many helpers dereference GL2JNIActivity.instance, so they
 * work only once that static is set. setupPaths reads resourcePath once, so setResourcePath must
 * come first if a custom base path is wanted.
 */
package com.solsatra.gl;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.ViewParent;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;

public class GL2JNILib {
   /**
    * These are the values the config chooser sees if setViewSettings has not changed them. 24
    * color bits maps to 8-8-8 red/green/blue with no alpha, and zero stencil and sample values
    * request none.
    */
   public static int colorBits = 24;
   public static int depthBits = 24;
   public static int stencilBits = 0;
   public static int sampleBuffers = 0;
   public static int coverageSamples = 0;
   /**
    * Optional base data directory; when it is null, setupPaths builds one under external storage
    * instead.
    */
   static String resourcePath;
   private static final String LOG_TAG = "GLF";
   /**
    * -1 marks total RAM as not yet read; JGetMaxAvailableRam fills it on first use and returns the
    * stored value after that.
    */
   public static float maxAvailableRam = -1.0F;
   public static native void initGL();

   public static native void step();

   public static native void init();

   public static native void resize(int width, int height);

   public static native void touchEvent(int action, int x, int y, int pointerId);

   public static native boolean processTouchpadAsPointer(int value, ViewParent parent, boolean enabled);

   public static native void accelerometerEvent(float x, float y, float z);

   public static native void gyroscopeEvent(float x, float y, float z);

   public static native void onPause();

   public static native void onResume();

   public static native void destroy();

   public static native void GamepadKeyEvent(String deviceId, String deviceName, int keyCode, boolean pressed);

   public static native void OnKeyUp(int keyCode);

   public static native void OnKeyDown(int keyCode);

   public static native void RemoveDevice(String deviceId);

   public static native void OnIGPClosed();

   public static native void orientationChanged(int orientation);

   public static native int getNumExtraContext();

   public static native void setNumExtraContext(int count);

   public static native void stateChanged(boolean active);

   public static native void setPaths(String dataPath, String filesPath, String cachePath);

   public static native void OnKeyboardClosed();

   public static native void AnalogicStickEvent(String deviceId, String deviceName, int stick, float x, float y);

   public static native void InitViewSettings();

   public static native void getViewSettings();

   /**
    * The engine's view settings. The config chooser reads these fields when it picks an EGL config.
    */
   public static void setViewSettings(int color, int depth, int stencil, int samples, int coverage) {
      Log.d("GLF", "GL2JNILib::setViewSettings");
      colorBits = color;
      depthBits = depth;
      stencilBits = stencil;
      sampleBuffers = samples;
      coverageSamples = coverage;
   }

   public static void setResourcePath(String resPath) {
      Log.d("GLF", "GL2JNILib::setResourcePath");
      resourcePath = resPath;
   }

   /**
    * Device identity strings come straight from android.os.Build: manufacturer, model and Android
    * release version.
    */
   public static String GetManufacturer() {
      return Build.MANUFACTURER;
   }

   public static String GetDeviceName() {
      return Build.MODEL;
   }

   public static String GetDeviceFirmware() {
      return Build.VERSION.RELEASE;
   }

   /**
    * Both window-size getters go through the static activity instance, so they throw a
    * NullPointerException if it is null.
    */
   public static int GetWindowWidth() {
      return GL2JNIActivity.instance.getWindowWidth();
   }

   public static int GetWindowHeight() {
      return GL2JNIActivity.instance.getWindowHeight();
   }

   /**
    * Both sensor toggles forward to the activity; only the gyroscope call returns the activity's
    * boolean result.
    */
   public static void enableAccelerometer(boolean enable, float timeinterval) {
      Log.d("GLF", "GL2JNILib::enableAccelerometer");
      GL2JNIActivity.instance.enableAccelerometer(enable, timeinterval);
   }

   public static boolean enableGyroscope(boolean enable, float timeinterval) {
      Log.d("GLF", "GL2JNILib::enableGyroscope");
      return GL2JNIActivity.instance.enableGyroscope(enable, timeinterval);
   }

   /**
    * A negative ctx releases the current context, and other values index the view's context
    * arrays. Failures come back as false rather than as exceptions.
    */
   public static boolean setCurrentContext(int ctx) {
      Log.d("GLF", "GL2JNILib::setCurrentContext");
      return GL2JNIActivity.view.makeContextCurrent(ctx);
   }

   public static void createView() {
      Log.d("GLF", "GL2JNILib::createView");
      GL2JNIActivity.instance.createView();
   }

   private static String getMac() {
      String address;
      try {
         Context context = GL2JNIActivity.instance.getApplicationContext();
         WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
         WifiInfo wifiInfo = wifiManager.getConnectionInfo();
         address = wifiInfo.getMacAddress();
         if (address == null || address.length() <= 0) {
            return null;
         }

         address = address.replaceAll(":", "");
      } catch (Exception e) {
         return null;
      }

      return address;
   }

   /**
    * mkdirs creates any missing parents and simply returns false if the directory already exists,
    * so repeated calls do no harm.
    */
   private static void ensurePathExists(String path) {
      Log.d("GLF", "GL2JNILib::ensurePathExists");

      try {
         File file = new File(path);
         file.mkdirs();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Resolves three directories, creates each with mkdirs (errors are only printed), then hands
    * them to native code in data, files, cache order. For example, with no resource path and an
    * activity whose local class name is GameActivity, the data path becomes the external storage
    * root followed by /solsatra/games/GameActivity.
    */
   public static void setupPaths() {
      Log.d("GLF", "GL2JNILib::setupPaths");
      File exdir = Environment.getExternalStorageDirectory();
      String basePath = resourcePath;
      if (basePath == null) {
         basePath = exdir.getAbsolutePath() + "/solsatra/games/" + GL2JNIActivity.instance.getLocalClassName();
      }

      String filePath = GL2JNIActivity.instance.getFilesDir().getAbsolutePath();
      String cachePath = GL2JNIActivity.instance.getCacheDir().getAbsolutePath();
      ensurePathExists(basePath);
      ensurePathExists(filePath);
      ensurePathExists(cachePath);
      setPaths(basePath, filePath, cachePath);
   }

   public static byte[] getResource(String filename) {
      Log.d("GLF", "GL2JNILib::getResource");
      byte[] buffer = null;

      try {
         // A leading dot is dropped, so "./data.bin" becomes "/data.bin", which the class loader
         // resolves from the classpath root. Returns null if the file is missing or reading fails.
         if (filename.startsWith(".")) {
            filename = filename.substring(1);
         }

         InputStream is = GL2JNILib.class.getResourceAsStream(filename);
         if (is == null) {
            return null;
         }
         DataInputStream stream = new DataInputStream(is);
         System.out.print("getResource " + filename + ": " + stream.available() + " bytes");
         // The array is sized from available() and then filled with readFully, so the stream must
         // report its full length up front.
         buffer = new byte[stream.available()];
         stream.readFully(buffer);
         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return buffer;
   }

   /**
    * Reads cpu0's current scaling frequency, which the kernel reports in kHz, and divides by 1000
    * to give MHz; a reading of 1512000 returns 1512.0. Returns -1 when the file cannot be read.
    */
   public static float JGetCurrentCPUSpeed() {
      float mhz = -1.0F;

      try {
         FileReader fr = new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
         LineNumberReader lnr = new LineNumberReader(fr);
         mhz = Float.valueOf(lnr.readLine().trim()) / 1000.0F;
         lnr.close();
         fr.close();
      } catch (IOException e) {
      }

      return mhz;
   }

   /**
    * Same parsing as JGetCurrentCPUSpeed, but for cpu0's maximum frequency, so 2000000 becomes
    * 2000.0 MHz, or -1 on a read failure.
    */
   public static float JGetMaxCPUSpeed() {
      float mhz = -1.0F;

      try {
         FileReader fr = new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
         LineNumberReader lnr = new LineNumberReader(fr);
         mhz = Float.valueOf(lnr.readLine().trim()) / 1000.0F;
         lnr.close();
         fr.close();
      } catch (IOException e) {
      }

      return mhz;
   }

   /**
    * Returns {total, free} in MB parsed from /proc/meminfo. A slot stays 0 if its line is not
    * found or the file cannot be opened.
    */
   public static float[] GetRamInfo() {
      float[] ram = new float[]{0.0F, 0.0F};

      try {
         FileReader fr = new FileReader(new File("/proc/meminfo"));
         LineNumberReader lnr = new LineNumberReader(fr);

         String line;
         while((line = lnr.readLine()) != null) {
            int index;
            // Checking for index 0 matches only lines that begin with the label.
            if (line.indexOf("MemTotal: ") == 0) {
               index = line.indexOf("kB");
               // The number sits between the colon and the space before kB. For "MemTotal:
               // 2048000 kB" the trimmed text is 2048000, which divided by 1024 gives 2000.0.
               ram[0] = Float.valueOf(line.substring(line.indexOf(":") + 1, index - 1).trim()) / 1024.0F;
            }

            if (line.indexOf("MemFree: ") == 0) {
               index = line.indexOf("kB");
               ram[1] = Float.valueOf(line.substring(line.indexOf(":") + 1, index - 1).trim()) / 1024.0F;
            }
         }

         lnr.close();
         fr.close();
      } catch (IOException e) {
      }

      return ram;
   }

   public static float JGetFreeRam() {
      // Asks the activity manager for available memory in bytes and divides by 1048576 (1024 *
      // 1024) to give MB, so 536870912 bytes returns 512.0.
      ActivityManager activityManager = (ActivityManager)GL2JNIActivity.instance.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(mi);
      return (float)mi.availMem / 1048576.0F;
   }

   public static float JGetFreeDiskSpace() {
      return GL2JNIActivity.instance.getFreeDiskSpace();
   }

   public static float JGetMaxAvailableRam() {
      // The exact comparison with -1 holds because GetRamInfo never yields -1. A failed read
      // stores 0, which is then kept and not retried.
      if (maxAvailableRam == -1.0F) {
         maxAvailableRam = GetRamInfo()[0];
      }

      return maxAvailableRam;
   }
}
