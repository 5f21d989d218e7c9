package com.solsatra.gl;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GL2JNIView extends GLSurfaceView {
   private static final boolean debugLogging = true;
   static String logTag;
   EGL10 egl;
   EGLDisplay eglDisplay;
   EGLSurface eglSurface;
   EGLContext[] eglContexts;
   EGLSurface[] eglSurfaces;
   private GL2JNIView$Renderer renderer;
   static int coverageBuffersAttr;
   static int coverageSamplesAttr;
   static int sampleTypeAttr;
   static int surfaceTypeAttr;
   static int glesRenderableBit;
   static int contextClientVersion;
   static int[] pbufferAttribs;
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
      Log.d(logTag, "GL2JNIView::init");
      if (translucent) {
         this.getHolder().setFormat(-3);
      }

      this.setEGLContextFactory(new MultiContextFactory(this, (byte) 0));
      this.setEGLWindowSurfaceFactory(new WindowSurfaceFactory(this, (byte) 0));
      this.setEGLConfigChooser(new GL2JNIView$ConfigChooser());
      this.renderer = new GL2JNIView$Renderer((byte) 0);
      this.setRenderer(this.renderer);
   }

   private void initView(boolean translucent) {
      Log.d(logTag, "GL2JNIView::init");
      if (translucent) {
         this.getHolder().setFormat(-3);
      }

      this.setEGLContextFactory(new MultiContextFactory(this, (byte) 0));
      this.setEGLWindowSurfaceFactory(new WindowSurfaceFactory(this, (byte) 0));
      this.setEGLConfigChooser(new GL2JNIView$ConfigChooser());
      this.renderer = new GL2JNIView$Renderer((byte) 0);
      this.setRenderer(this.renderer);
   }

   private GL2JNIView$Renderer getRenderer() {
      return this.renderer;
   }

   /**
    * Logs and drains every pending EGL error, returning false if there were any. More than 100
    * errors in one drain is treated as a broken eglGetError: the method returns true and leaves
    * the count raised, so the next call skips the drain and only resets the count.
    */
   static boolean checkEglError(String prompt, EGL10 egl) {
      boolean noErr = true;
      if (eglErrorCount == 0) {
         // 12288 is EGL_SUCCESS; drain every pending error
         for(int error = egl.eglGetError(); error != 12288; error = egl.eglGetError()) {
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
    * A negative ctx releases the current context and surfaces, with no error check. Any other ctx
    * indexes both eglSurfaces and eglContexts, and one surface serves for both draw and read. Any
    * exception, such as an index out of range, yields false.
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
      int action = event.getAction();
      // The low byte is the action code, and bits 8-15 hold the index of the pointer that changed,
      // e.g. 0x0105 is a pointer-down at index 1.
      int actionCode = action & 255;
      int count = event.getPointerCount();
      int actionIndex = (action & '\uff00') >> 8;
      Log.i(logTag, "VIEW::onTouchEvent");
      long tEvent = event.getEventTime();
      Log.i(logTag, "motionEventHasSource-----:");
      // For this source every pointer is reported at the primary pointer's coordinates, and the
      // raw action is passed through unchanged.
      if (1048584 == event.getSource()) {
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
         // A move reports all pointers. Down and pointer-down map to native code 1, up and
         // pointer-up map to 0, and any other action is consumed without being forwarded.
         if (action == 2) {
            for(i = 0; i < count; ++i) {
               pId = event.getPointerId(i);
               GL2JNILib.touchEvent(2, (int)event.getX(i), (int)event.getY(i), pId);
            }
         } else {
            if (action == 0 || actionCode == 5) {
               i = 1;
            } else {
               if (actionCode != 6 && actionCode != 1) {
                  return true;
               }

               i = 0;
            }

            pId = event.getPointerId(actionIndex);
            GL2JNILib.touchEvent(i, (int)event.getX(actionIndex), (int)event.getY(actionIndex), pId);
         }
      }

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
      sampleTypeAttr = 12514;
      surfaceTypeAttr = 12515;
      glesRenderableBit = 4;
      contextClientVersion = 12440;
      pbufferAttribs = new int[]{12375, 1, 12374, 1, 12344};
      eglErrorCount = 0;
   }
}
