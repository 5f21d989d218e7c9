/*
 * Stand-in for the native game engine library SolsatraPadforLGTV, which is not rebuilt here.
 * It implements each native method of com.solsatra.gl.GL2JNILib and logs every call with its
 * arguments through android.util.Log under the tag "Engine". Beyond that it does only what the
 * Java side waits for: init() calls back setupPaths() and createView(), InitViewSettings() calls
 * back setViewSettings() with the engine's request, it keeps the count of extra contexts, and
 * step() counts the frames. Nothing is drawn.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define ENGINE(name) JNICALL Java_com_solsatra_gl_GL2JNILib_##name

static int extraContexts = 1;
static long frames = 0;

static void say(JNIEnv *env, const char *format, ...)
{
    char text[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "Engine");
    jstring message = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into out; null becomes "null". */
static const char *text(JNIEnv *env, jstring s, char *out, size_t size)
{
    if (s == NULL) {
        snprintf(out, size, "null");
    } else {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return out;
}

static const char *yes(jboolean b) { return b ? "true" : "false"; }

void ENGINE(initGL)(JNIEnv *env, jclass cls) { say(env, "initGL()"); }

void ENGINE(init)(JNIEnv *env, jclass cls)
{
    say(env, "init()");
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "setupPaths", "()V"));
    if ((*env)->ExceptionCheck(env))
        return;
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "createView", "()V"));
}

void ENGINE(step)(JNIEnv *env, jclass cls)
{
    if (++frames % 60 == 1)
        say(env, "step() frame %ld", frames);
}

void ENGINE(resize)(JNIEnv *env, jclass cls, jint w, jint h) { say(env, "resize(%d, %d)", w, h); }

void ENGINE(touchEvent)(JNIEnv *env, jclass cls, jint action, jint x, jint y, jint id)
{
    say(env, "touchEvent(%d, %d, %d, %d)", action, x, y, id);
}

jboolean ENGINE(processTouchpadAsPointer)(JNIEnv *env, jclass cls, jint value, jobject parent, jboolean enabled)
{
    say(env, "processTouchpadAsPointer(%d, %s, %s)", value, parent ? "parent" : "null", yes(enabled));
    return JNI_FALSE;
}

void ENGINE(accelerometerEvent)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
    say(env, "accelerometerEvent(%g, %g, %g)", x, y, z);
}

void ENGINE(gyroscopeEvent)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
    say(env, "gyroscopeEvent(%g, %g, %g)", x, y, z);
}

void ENGINE(onPause)(JNIEnv *env, jclass cls) { say(env, "onPause()"); }

void ENGINE(onResume)(JNIEnv *env, jclass cls) { say(env, "onResume()"); }

void ENGINE(destroy)(JNIEnv *env, jclass cls) { say(env, "destroy()"); }

void ENGINE(GamepadKeyEvent)(JNIEnv *env, jclass cls, jstring device, jstring name, jint code, jboolean pressed)
{
    char d[256], n[256];
    say(env, "GamepadKeyEvent(%s, %s, %d, %s)", text(env, device, d, sizeof d), text(env, name, n, sizeof n), code,
        yes(pressed));
}

void ENGINE(OnKeyUp)(JNIEnv *env, jclass cls, jint code) { say(env, "OnKeyUp(%d)", code); }

void ENGINE(OnKeyDown)(JNIEnv *env, jclass cls, jint code) { say(env, "OnKeyDown(%d)", code); }

void ENGINE(RemoveDevice)(JNIEnv *env, jclass cls, jstring device)
{
    char d[256];
    say(env, "RemoveDevice(%s)", text(env, device, d, sizeof d));
}

void ENGINE(OnIGPClosed)(JNIEnv *env, jclass cls) { say(env, "OnIGPClosed()"); }

void ENGINE(orientationChanged)(JNIEnv *env, jclass cls, jint orientation)
{
    say(env, "orientationChanged(%d)", orientation);
}

jint ENGINE(getNumExtraContext)(JNIEnv *env, jclass cls)
{
    say(env, "getNumExtraContext() = %d", extraContexts);
    return extraContexts;
}

void ENGINE(setNumExtraContext)(JNIEnv *env, jclass cls, jint count)
{
    say(env, "setNumExtraContext(%d)", count);
    extraContexts = count;
}

void ENGINE(stateChanged)(JNIEnv *env, jclass cls, jboolean active) { say(env, "stateChanged(%s)", yes(active)); }

void ENGINE(setPaths)(JNIEnv *env, jclass cls, jstring data, jstring files, jstring cache)
{
    char d[512], f[512], c[512];
    say(env, "setPaths(%s, %s, %s)", text(env, data, d, sizeof d), text(env, files, f, sizeof f),
        text(env, cache, c, sizeof c));
}

void ENGINE(OnKeyboardClosed)(JNIEnv *env, jclass cls) { say(env, "OnKeyboardClosed()"); }

void ENGINE(AnalogicStickEvent)(JNIEnv *env, jclass cls, jstring device, jstring name, jint stick, jfloat x, jfloat y)
{
    char d[256], n[256];
    say(env, "AnalogicStickEvent(%s, %s, %d, %g, %g)", text(env, device, d, sizeof d), text(env, name, n, sizeof n),
        stick, x, y);
}

/* The engine's request: 24-bit colour, depth 24, stencil 8, no coverage. */
void ENGINE(InitViewSettings)(JNIEnv *env, jclass cls)
{
    say(env, "InitViewSettings()");
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "setViewSettings", "(IIIII)V"),
                                 24, 24, 8, 0, 0);
}

void ENGINE(getViewSettings)(JNIEnv *env, jclass cls) { say(env, "getViewSettings()"); }
