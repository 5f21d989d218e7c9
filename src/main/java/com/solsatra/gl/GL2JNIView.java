/*
 * Provides the engine's GL surface. The constructor installs a multi-context factory, a
 * window-surface factory, an EGL config chooser and a renderer whose callbacks call straight into
 * GL2JNILib's native methods. Config selection reads the engine's view settings from GL2JNILib's
 * static fields after native init, keeps configs with an exact color match and enough depth and
 * stencil, and then prefers the closest coverage sample count. Touch input is turned into a down,
 * up or move code per pointer and passed to native code. makeContextCurrent switches among several
 * contexts held in parallel arrays, and checkEglError is the shared way to log and clear EGL's
 * error queue.
 */
package com.solsatra.gl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.StringTokenizer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GL2JNIView extends GLSurfaceView {
   private static final boolean debugLogging = true;
   static String logTag;
   /**
    * EGL state used by makeContextCurrent. The constructor leaves all of it null, so egl,
    * eglDisplay and both arrays must be set before a context switch. Index i of eglContexts pairs
    * with index i of eglSurfaces.
    */
   EGL10 egl;
   EGLDisplay eglDisplay;
   EGLSurface eglSurface;
   EGLContext[] eglContexts;
   EGLSurface[] eglSurfaces;
   private Renderer renderer;
   /**
    * Extra EGL attribute values assigned in the static block; ConfigChooser's static arrays copy
    * these values when that class initializes.
    */
   static int coverageBuffersAttr;
   static int coverageSamplesAttr;
   static int depthEncodingAttr;
   static int depthEncodingNonlinear;
   static int glesRenderableBit;
   static int contextClientVersion;
   /**
    * Attribute list for a 1 by 1 pbuffer, ended by EGL_NONE.
    */
   static int[] pbufferAttribs;
   /**
    * Counts errors drained by checkEglError. It is reset to 0 at the end of a normal call but left
    * above zero after an overflow.
    */
   private static int eglErrorCount;

   public GL2JNIView(Context context, boolean translucent) {
      super(context);
      this.egl = null;
      this.eglDisplay = null;
      this.eglSurface = null;
      this.eglContexts = null;
      this.eglSurfaces = null;
      this.renderer = null;
      this.setFocusable(true);
      this.setFocusableInTouchMode(true);
      Log.d(logTag, "GL2JNIView::GL2JNIView");
      this.enableDepthConfig(true);
      this.initView(translucent);
   }

   private void initView(boolean translucent) {
      Log.d(logTag, "GL2JNIView::init");
      if (translucent) {
         this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
      }

      this.setEGLContextFactory(new MultiContextFactory(this));
      this.setEGLWindowSurfaceFactory(new WindowSurfaceFactory(this));
      this.setEGLConfigChooser(new ConfigChooser());
      this.renderer = new Renderer();
      this.setRenderer(this.renderer);
   }

   private Renderer getRenderer() {
      return this.renderer;
   }

   /**
    * Logs every pending EGL error as hex with the given prompt. Returns false if there was at
    * least one, and true if the queue was already empty. Past 100 errors in one call it stops and
    * returns true, leaving the counter above zero. The next call then skips draining, resets the
    * counter and also returns true.
    */
   static boolean checkEglError(String prompt, EGL10 egl) {
      boolean noErr = true;
      if (eglErrorCount == 0) {
         // drain every pending error
         for(int error = egl.eglGetError(); error != EGL10.EGL_SUCCESS; error = egl.eglGetError()) {
            Log.e(logTag, String.format("%s: EGL error: 0x%x", prompt, error));
            if (++eglErrorCount > 100) {
               Log.e(logTag, "eglGetError() bug detected! Further calls will be ignored (forced success)");
               return true;
            }

            noErr = false;
         }
      }

      eglErrorCount = 0;
      return noErr;
   }

   /**
    * A negative ctx unbinds any context and surface without checking EGL errors; otherwise the
    * context and surface at that index are bound together. An index past the arrays, or arrays
    * still null, throws inside the try and comes back as false.
    */
   public final boolean makeContextCurrent(int ctx) {
      Log.i(logTag, "GL2JNIView::setCurrentContext");
      boolean rc = false;

      try {
         if (ctx < 0) {
            rc = this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
         } else {
            rc = this.egl.eglMakeCurrent(this.eglDisplay, this.eglSurfaces[ctx], this.eglSurfaces[ctx], this.eglContexts[ctx]);
            checkEglError("setCurrentContext(" + ctx + ")", this.egl);
            if (!rc) {
               Log.e(logTag, "setCurrentContext(" + ctx + ") failed");
            }
         }
      } catch (Exception e) {
         Log.e(logTag, "exception caught in setCurrentContext:");
         Log.e(logTag, Log.getStackTraceString(e));
         rc = false;
      }

      return rc;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // For action 0x0105 the mask leaves 5 (ACTION_POINTER_DOWN), and the index bits shift down
      // to pointer 1, so the second finger's coordinates are the ones reported.
      int action = event.getAction();
      int actionCode = action & MotionEvent.ACTION_MASK;
      int count = event.getPointerCount();
      int actionIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
      Log.i(logTag, "VIEW::onTouchEvent");
      Log.i(logTag, "motionEventHasSource-----:");
      // The source is compared for equality. Every pointer of a touchpad event is sent with the
      // raw action and the primary pointer's coordinates.
      if (InputDevice.SOURCE_TOUCHPAD == event.getSource()) {
         Log.i(logTag, ":::::Touchpad x: " + event.getX() + " y: " + event.getY());
         int x = (int)event.getX();
         int y = (int)event.getY();
         Log.i(logTag, "After convert x: " + x + " y: " + y);

         for(int j = 0; j < count; ++j) {
            GL2JNILib.touchEvent(event.getAction(), x, y, event.getPointerId(j));
         }
      } else {
         int i;
         int pId;
         // Native codes are 1 for a press, 0 for a release and 2 for a move. A move reports every
         // pointer, since one event can carry several moved fingers.
         if (action == MotionEvent.ACTION_MOVE) {
            for(i = 0; i < count; ++i) {
               pId = event.getPointerId(i);
               GL2JNILib.touchEvent(2, (int)event.getX(i), (int)event.getY(i), pId);
            }
         } else {
            // Press and release report only the pointer at actionIndex. Other actions, such as
            // cancel, are dropped but still consumed.
            if (action == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN) {
               i = 1;
            } else {
               if (actionCode != MotionEvent.ACTION_POINTER_UP && actionCode != MotionEvent.ACTION_UP) {
                  return true;
               }

               i = 0;
            }

            pId = event.getPointerId(actionIndex);
            GL2JNILib.touchEvent(i, (int)event.getX(actionIndex), (int)event.getY(actionIndex), pId);
         }
      }

      // Always true, so the view consumes every touch event, including ignored ones.
      return true;
   }

   @Override
   public void onWindowFocusChanged(boolean hasWindowFocus) {
      super.onWindowFocusChanged(hasWindowFocus);
   }

   static {
      logTag = "Yen";
      coverageBuffersAttr = 12512;
      coverageSamplesAttr = 12513;
      depthEncodingAttr = 12514;
      depthEncodingNonlinear = 12515;
      glesRenderableBit = 4;
      contextClientVersion = 12440;
      pbufferAttribs = new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE};
      eglErrorCount = 0;
   }

   /**
    * Picks the EGL config for the surface. chooseConfig fills the size fields from GL2JNILib's
    * settings before chooseBestConfig reads them, and chooseBestConfig may lower depthSize while
    * it searches.
    */
   static class ConfigChooser implements EglConfigChooser {
      protected int redSize;
      protected int greenSize;
      protected int blueSize;
      protected int alphaSize;
      protected int depthSize;
      protected int stencilSize;
      protected int coverageSamples;
      /**
       * One-slot output buffer reused by every getConfigAttrib call.
       */
      private int[] valueBuffer = new int[1];
      /**
       * Both specs end with the same terminator value, and the coverage spec adds the nonlinear depth
       * encoding pair before it. Reading GL2JNIView's static fields here runs its static initializer
       * first, so the values set in its static block are the ones used.
       */
      private static int[] sCoverageConfigSpec = new int[]{EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, GL2JNIView.glesRenderableBit,
            GL2JNIView.depthEncodingAttr, GL2JNIView.depthEncodingNonlinear, EGL10.EGL_NONE};
      private static int[] sConfigSpec = new int[]{EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, GL2JNIView.glesRenderableBit, EGL10.EGL_NONE};
      /**
       * Parallel to sConfigAttributeNames. printConfig pairs the two arrays by index, so both must
       * keep the same length and order.
       */
      private static final int[] sConfigAttributes = new int[]{
            EGL10.EGL_BUFFER_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_BLUE_SIZE,
            EGL10.EGL_GREEN_SIZE, EGL10.EGL_RED_SIZE, EGL10.EGL_DEPTH_SIZE,
            EGL10.EGL_STENCIL_SIZE, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_CONFIG_ID,
            EGL10.EGL_LEVEL, EGL10.EGL_MAX_PBUFFER_HEIGHT, EGL10.EGL_MAX_PBUFFER_PIXELS,
            EGL10.EGL_MAX_PBUFFER_WIDTH, EGL10.EGL_NATIVE_RENDERABLE,
            EGL10.EGL_NATIVE_VISUAL_ID, EGL10.EGL_NATIVE_VISUAL_TYPE,
            12336, EGL10.EGL_SAMPLES, EGL10.EGL_SAMPLE_BUFFERS,
            EGL10.EGL_SURFACE_TYPE, EGL10.EGL_TRANSPARENT_TYPE,
            EGL10.EGL_TRANSPARENT_RED_VALUE, EGL10.EGL_TRANSPARENT_GREEN_VALUE,
            EGL10.EGL_TRANSPARENT_BLUE_VALUE, 12345,
            12346, 12347,
            12348, EGL10.EGL_LUMINANCE_SIZE,
            EGL10.EGL_ALPHA_MASK_SIZE, EGL10.EGL_COLOR_BUFFER_TYPE,
            EGL10.EGL_RENDERABLE_TYPE, 12354,
            GL2JNIView.coverageBuffersAttr, GL2JNIView.coverageSamplesAttr};
      private static final String[] sConfigAttributeNames = new String[]{
            "EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE", "EGL_BLUE_SIZE",
            "EGL_GREEN_SIZE", "EGL_RED_SIZE", "EGL_DEPTH_SIZE",
            "EGL_STENCIL_SIZE", "EGL_CONFIG_CAVEAT", "EGL_CONFIG_ID",
            "EGL_LEVEL", "EGL_MAX_PBUFFER_HEIGHT", "EGL_MAX_PBUFFER_PIXELS",
            "EGL_MAX_PBUFFER_WIDTH", "EGL_NATIVE_RENDERABLE",
            "EGL_NATIVE_VISUAL_ID", "EGL_NATIVE_VISUAL_TYPE",
            "EGL_PRESERVED_RESOURCES", "EGL_SAMPLES", "EGL_SAMPLE_BUFFERS",
            "EGL_SURFACE_TYPE", "EGL_TRANSPARENT_TYPE",
            "EGL_TRANSPARENT_RED_VALUE", "EGL_TRANSPARENT_GREEN_VALUE",
            "EGL_TRANSPARENT_BLUE_VALUE", "EGL_BIND_TO_TEXTURE_RGB",
            "EGL_BIND_TO_TEXTURE_RGBA", "EGL_MIN_SWAP_INTERVAL",
            "EGL_MAX_SWAP_INTERVAL", "EGL_LUMINANCE_SIZE",
            "EGL_ALPHA_MASK_SIZE", "EGL_COLOR_BUFFER_TYPE",
            "EGL_RENDERABLE_TYPE", "EGL_CONFORMANT",
            "EGL_COVERAGE_BUFFERS_NV", "EGL_COVERAGE_SAMPLES_NV"};

      public ConfigChooser() {
         Log.i(GL2JNIView.logTag, "ConfigChooser::ConfigChooser");
      }

      /**
       * Returns the queried value, or 0 when eglGetConfigAttrib fails.
       */
      private int getConfigAttrib(EGL10 egl, EGLDisplay display,
                           EGLConfig config, int attribute, int defaultValue) {
         return egl.eglGetConfigAttrib(display, config, attribute, this.valueBuffer)
               ? this.valueBuffer[0] : 0;
      }

      /**
       * Keeps configs whose red, green, blue and alpha sizes equal the request exactly and whose
       * stencil and depth are at least the request, then picks among them by coverage. Returns
       * null when the search below finds no match.
       */
      private EGLConfig chooseBestConfig(EGL10 egl, EGLDisplay display,
                                 EGLConfig[] configs, boolean checkCoverage) {
         Log.i(GL2JNIView.logTag, "GL2JNIView::chooseConfig2");
         EGLConfig[] matching = new EGLConfig[configs.length];
         int count = 0;
         int largestDepthEncountered = 0;
         boolean foundConf = false;

         // Lower the requested depth to the largest available one until a config matches
         while (!foundConf) {
            for (EGLConfig config : configs) {
               int d = this.getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
               int s = this.getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
               int r = this.getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
               int g = this.getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
               int b = this.getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
               int a = this.getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
               if (r == this.redSize && g == this.greenSize
                     && b == this.blueSize && a == this.alphaSize
                     && s >= this.stencilSize) {
                  // Configs that pass color and stencil but fall short on depth only record their
                  // depth, and the largest such depth becomes the next request. Only depths below
                  // depthSize are recorded, so each retry asks for strictly less and the loop
                  // ends. Example: asking for 24 when matching configs offer 16 and 0 finds
                  // nothing, retries at 16 and accepts the 16-bit configs.
                  if (d >= this.depthSize) {
                     matching[count++] = config;
                  } else {
                     largestDepthEncountered = largestDepthEncountered > d
                           ? largestDepthEncountered : d;
                  }
               }
            }

            if (count == 0) {
               Log.w(GL2JNIView.logTag, "Selected Depth=" + this.depthSize
                     + " not available!\n");
               this.depthSize = largestDepthEncountered;
               Log.w(GL2JNIView.logTag, "Available Depth=" + this.depthSize + " !\n");
               // When the fallback depth is 0 the search stops and the method returns null. The
               // lowered depthSize stays on the chooser.
               if (this.depthSize == 0) {
                  break;
               }
            } else {
               foundConf = true;
            }
         }

         if (count != 0) {
            EGLConfig bestConfig = matching[0];
            int smallestSamplesDifference = Integer.MAX_VALUE;

            for (int index = 0; index < count; ++index) {
               EGLConfig config = matching[index];
               // Coverage is buffers times samples, or 0 when the coverage extension was not
               // found.
               int coverage = 0;
               if (checkCoverage) {
                  int buffers = this.getConfigAttrib(egl, display, config,
                        GL2JNIView.coverageBuffersAttr, 0);
                  int coverageSampleCount = this.getConfigAttrib(egl, display,
                        config, GL2JNIView.coverageSamplesAttr, 0);
                  coverage = buffers * coverageSampleCount;
               }

               // An exact coverage match wins at once. Otherwise the nonzero coverage closest to
               // coverageSamples wins, and if none is nonzero the first match is kept. Example:
               // requesting 4 against coverages 0, 2 and 8 gives differences of 2 and 4, so the
               // config with 2 is chosen.
               if (this.coverageSamples == coverage) {
                  return config;
               }

               if (coverage > 0
                     && Math.abs(coverage - this.coverageSamples) < smallestSamplesDifference) {
                  smallestSamplesDifference = Math.abs(coverage - this.coverageSamples);
                  bestConfig = config;
               }
            }

            return bestConfig;
         } else {
            return null;
         }
      }

      private void printConfigs(EGL10 egl, EGLDisplay display,
                          EGLConfig[] configs) {
         int numConfigs = configs.length;
         Log.w(GL2JNIView.logTag, String.format("%d configurations\n", numConfigs));

         for (int i = 0; i < numConfigs; ++i) {
            Log.w(GL2JNIView.logTag, String.format("Configuration %d:\n", i));
            printConfig(egl, display, configs[i]);
         }

      }

      private static void printConfig(EGL10 egl, EGLDisplay display,
                              EGLConfig config) {
         int[] value = new int[1];

         for (int i = 0; i < sConfigAttributes.length; ++i) {
            int attribute = sConfigAttributes[i];
            String name = sConfigAttributeNames[i];
            if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
               Log.w(GL2JNIView.logTag, String.format("  %s: %d\n", name, value[0]));
            } else {
               // A failed query leaves an error queued, and draining it here keeps a later
               // checkEglError from reporting it.
               while (egl.eglGetError() != EGL10.EGL_SUCCESS) {
               }
            }
         }

      }

      @Override
      public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
         Log.i(GL2JNIView.logTag, "GL2JNIView::chooseConfig1");
         GL2JNILib.initGL();
         GL2JNILib.InitViewSettings();
         Log.w(GL2JNIView.logTag, "EGL Vendor" + egl.eglQueryString(display, EGL10.EGL_VENDOR));
         Log.w(GL2JNIView.logTag, "EGL Version: " + egl.eglQueryString(display, EGL10.EGL_VERSION));
         String extensions = egl.eglQueryString(display, EGL10.EGL_EXTENSIONS);
         Log.w(GL2JNIView.logTag, "EGL Extensions:");
         StringTokenizer st = new StringTokenizer(extensions);

         boolean checkCoverage = false;
         while (st.hasMoreTokens()) {
            String extension = st.nextToken();
            Log.w(GL2JNIView.logTag, "\t" + extension);
            if (extension.equals("EGL_NV_coverage_sample")) {
               checkCoverage = true;
            }
         }

         Log.w(GL2JNIView.logTag, "chooseConfig2");
         GL2JNIView.checkEglError("chooseConfig (init)", egl);
         Log.w(GL2JNIView.logTag, "chooseConfig3");
         // colorBits 24 gives 8-8-8 with no alpha, 32 gives 8-8-8-8, and any other value falls
         // back to 5-6-5.
         switch (GL2JNILib.colorBits) {
            case 24:
               this.redSize = 8;
               this.greenSize = 8;
               this.blueSize = 8;
               this.alphaSize = 0;
               break;
            case 32:
               this.redSize = 8;
               this.greenSize = 8;
               this.blueSize = 8;
               this.alphaSize = 8;
               break;
            default:
               this.redSize = 5;
               this.greenSize = 6;
               this.blueSize = 5;
               this.alphaSize = 0;
         }

         this.depthSize = GL2JNILib.depthBits;
         this.stencilSize = GL2JNILib.stencilBits;
         // The coverage request is taken from sampleBuffers. The coverageSamples setting only
         // decides below whether the coverage spec is tried.
         this.coverageSamples = GL2JNILib.sampleBuffers;
         // Whether the coverage config spec is requested by the view settings
         boolean useCoverage = true;
         if (GL2JNILib.coverageSamples != 1) {
            useCoverage = false;
         }

         int[] num_config = new int[1];
         // Passing a null array only counts the matches for the coverage spec. The plain spec
         // replaces it when nothing matches or coverage was not requested, and useCoverage is
         // cleared so the fetch below uses the same spec that was counted.
         egl.eglChooseConfig(display, sCoverageConfigSpec, null,
               0, num_config);
         Log.w(GL2JNIView.logTag, "chooseConfig4");
         GL2JNIView.checkEglError("chooseConfig (get)", egl);
         int numConfigs = num_config[0];
         Log.w(GL2JNIView.logTag, "chooseConfig5");
         if (numConfigs <= 0 || !useCoverage) {
            egl.eglChooseConfig(display, sConfigSpec, null, 0,
                  num_config);
            GL2JNIView.checkEglError("chooseConfig (get)", egl);
            numConfigs = num_config[0];
            useCoverage = false;
         }

         if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
         } else {
            EGLConfig[] configs = new EGLConfig[numConfigs];

            try {
               if (useCoverage) {
                  egl.eglChooseConfig(display, sCoverageConfigSpec, configs,
                        numConfigs, num_config);
               } else {
                  egl.eglChooseConfig(display, sConfigSpec, configs,
                        numConfigs, num_config);
               }
            } catch (Exception e) {
               Log.d("Yen", " ---- Exception: " + e.toString());
            }

            GL2JNIView.checkEglError("chooseConfig (list)", egl);
            this.printConfigs(egl, display, configs);
            EGLConfig config = this.chooseBestConfig(egl, display, configs,
                  checkCoverage);
            // With no exact color match, EGL's own first choice for the spec is used.
            if (config == null) {
               config = configs[0];
            }
            Log.w(GL2JNIView.logTag, "Selected config:\n");
            printConfig(egl, display, config);
            GL2JNIView.checkEglError("chooseConfig (end)", egl);
            return config;
         }
      }
   }

   /**
    * Passes size changes to resize. Every frame runs one native step(), and a new surface reports
    * the active state through stateChanged(true).
    */
   private static final class Renderer implements RenderCallbacks {

      private Renderer() {
      }

      private static void onSurfaceLost() {
         Log.e(GL2JNIView.logTag, "Renderer::onSurfaceLost()");
      }

      @Override
      public final void onSurfaceChanged(int w, int h) {
         Log.d(GL2JNIView.logTag,
               String.format("Renderer::onSurfaceChanged(%d, %d)",
                     w, h));
         GL2JNILib.resize(w, h);
      }

      @Override
      public final void onDrawFrame() {
         GL2JNILib.step();
      }

      @Override
      public final void onSurfaceCreated() {
         Log.d(GL2JNIView.logTag,
               "Renderer::onSurfaceCreated()");
         GL2JNILib.stateChanged(true);
      }
   }
}
