package com.google.android.gles_jni;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EGL device stand-in (tests only): the GPU's EGL is not rebuilt, and Robolectric has none.
 * EGLContext.getEGL() returns this class because it comes before android-all's on the test class
 * path. It holds a handful of configs, chooses among them as EGL does, makes contexts and surfaces
 * as plain objects, keeps the last error per thread, and paces eglSwapBuffers at about 60 frames
 * a second. Nothing is drawn.
 */
public class EGLImpl implements EGL10 {
	static final int COVERAGE_BUFFERS_NV = 0x30E0;
	static final int COVERAGE_SAMPLES_NV = 0x30E1;
	static final int RENDERABLE_ES2 = 4;
	static final int WINDOW_AND_PBUFFER = EGL_WINDOW_BIT | EGL_PBUFFER_BIT;

	/** red, green, blue, alpha, depth, stencil, surface type, coverage buffers, coverage samples */
	static final int[][] CONFIGS = {
			{ 5, 6, 5, 0, 16, 0, WINDOW_AND_PBUFFER, 0, 0 },
			{ 5, 6, 5, 0, 24, 8, WINDOW_AND_PBUFFER, 0, 0 },
			{ 8, 8, 8, 0, 16, 0, WINDOW_AND_PBUFFER, 0, 0 },
			{ 8, 8, 8, 0, 24, 8, WINDOW_AND_PBUFFER, 0, 0 },
			{ 8, 8, 8, 0, 24, 8, EGL_WINDOW_BIT, 1, 4 },
			{ 8, 8, 8, 8, 16, 8, WINDOW_AND_PBUFFER, 1, 2 },
			{ 8, 8, 8, 8, 24, 8, WINDOW_AND_PBUFFER, 0, 0 } };

	static final class Config extends EGLConfig {
		final Map<Integer, Integer> attributes = new HashMap<Integer, Integer>();
	}

	static final class Surface extends EGLSurface {
		final Config config;

		Surface(Config config) {
			this.config = config;
		}
	}

	private final EGLDisplay display = new EGLDisplay() {
	};
	private final Config[] configs;
	private final Set<Object> live = ConcurrentHashMap.newKeySet();
	private final ThreadLocal<Integer> error = ThreadLocal.withInitial(() -> EGL_SUCCESS);
	private final ThreadLocal<Object[]> current = new ThreadLocal<Object[]>();
	private long handles = 0;

	public EGLImpl() {
		this(CONFIGS);
	}

	/**
	 * A device with other configs, each given as in CONFIGS.
	 */
	public EGLImpl(int[][] table) {
		configs = new Config[table.length];
		int[] names = { EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE,
				EGL_SURFACE_TYPE, COVERAGE_BUFFERS_NV, COVERAGE_SAMPLES_NV };
		for (int i = 0; i < table.length; i++) {
			Config c = configs[i] = new Config();
			for (int n = 0; n < names.length; n++)
				c.attributes.put(names[n], table[i][n]);
			c.attributes.put(EGL_BUFFER_SIZE, table[i][0] + table[i][1] + table[i][2] + table[i][3]);
			c.attributes.put(EGL_CONFIG_ID, i + 1);
			c.attributes.put(EGL_RENDERABLE_TYPE, RENDERABLE_ES2);
			c.attributes.put(EGL_CONFIG_CAVEAT, EGL_NONE);
			c.attributes.put(EGL_SAMPLES, 0);
			c.attributes.put(EGL_SAMPLE_BUFFERS, 0);
			c.attributes.put(EGL_COLOR_BUFFER_TYPE, EGL_RGB_BUFFER);
		}
	}

	private boolean fail(int code) {
		error.set(code);
		return false;
	}

	private static boolean isSize(int attribute) {
		return attribute == EGL_BUFFER_SIZE || (attribute >= EGL_ALPHA_SIZE && attribute <= EGL_STENCIL_SIZE)
				|| attribute == EGL_SAMPLES || attribute == EGL_SAMPLE_BUFFERS || attribute == COVERAGE_BUFFERS_NV
				|| attribute == COVERAGE_SAMPLES_NV;
	}

	private static boolean matches(Config config, int[] spec) {
		for (int i = 0; spec != null && i + 1 < spec.length && spec[i] != EGL_NONE; i += 2) {
			Integer has = config.attributes.get(spec[i]);
			int wanted = spec[i + 1];
			if (has == null || wanted == EGL_DONT_CARE)
				continue;
			// Only the attributes listed are compared, and unknown ones are skipped. Standard EGL
			// instead applies defaults for unlisted attributes and rejects unknown ones with
			// EGL_BAD_ATTRIBUTE.
			if (isSize(spec[i]) ? has < wanted
					: spec[i] == EGL_SURFACE_TYPE || spec[i] == EGL_RENDERABLE_TYPE ? (has & wanted) != wanted
							: has != wanted)
				return false;
		}
		return true;
	}

	@Override
	public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] out, int size, int[] count) {
		int n = 0;
		// Matches come back in table order, where standard EGL sorts them by its ranking rules,
		// such as larger color buffers first.
		for (Config c : configs) {
			if (!matches(c, spec))
				continue;
			if (out != null && n >= size)
				break;
			if (out != null)
				out[n] = c;
			n++;
		}
		count[0] = n;
		return true;
	}

	@Override
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] out, int size, int[] count) {
		return eglChooseConfig(display, null, out, size, count);
	}

	@Override
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		if (!(config instanceof Config))
			return fail(EGL_BAD_CONFIG);
		Integer v = ((Config) config).attributes.get(attribute);
		if (v == null)
			return fail(EGL_BAD_ATTRIBUTE);
		value[0] = v;
		return true;
	}

	@Override
	public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share,
			int[] attributes) {
		if (!(config instanceof Config)) {
			fail(EGL_BAD_CONFIG);
			return EGL_NO_CONTEXT;
		}
		EGLContext context = new EGLContextImpl(++handles);
		live.add(context);
		return context;
	}

	private EGLSurface createSurface(EGLConfig config, int type) {
		if (!(config instanceof Config) || (((Config) config).attributes.get(EGL_SURFACE_TYPE) & type) == 0) {
			fail(EGL_BAD_MATCH);
			return EGL_NO_SURFACE;
		}
		EGLSurface surface = new Surface((Config) config);
		live.add(surface);
		return surface;
	}

	@Override
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) {
		return createSurface(config, EGL_WINDOW_BIT);
	}

	@Override
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) {
		return createSurface(config, EGL_PBUFFER_BIT);
	}

	@Override
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) {
		return createSurface(config, EGL_PIXMAP_BIT);
	}

	@Override
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return live.remove(context) || fail(EGL_BAD_CONTEXT);
	}

	@Override
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return live.remove(surface) || fail(EGL_BAD_SURFACE);
	}

	@Override
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		// This releases whatever surfaces are passed, where standard EGL requires EGL_NO_SURFACE
		// for both with no context and otherwise fails with EGL_BAD_MATCH.
		if (context == EGL_NO_CONTEXT) {
			current.remove();
			return true;
		}
		if (!live.contains(context))
			return fail(EGL_BAD_CONTEXT);
		if (!live.contains(draw) || !live.contains(read))
			return fail(EGL_BAD_SURFACE);
		current.set(new Object[] { draw, read, context });
		return true;
	}

	@Override
	public EGLContext eglGetCurrentContext() {
		return current.get() == null ? EGL_NO_CONTEXT : (EGLContext) current.get()[2];
	}

	@Override
	public EGLDisplay eglGetCurrentDisplay() {
		return current.get() == null ? EGL_NO_DISPLAY : display;
	}

	@Override
	public EGLSurface eglGetCurrentSurface(int which) {
		return current.get() == null ? EGL_NO_SURFACE : (EGLSurface) current.get()[which == EGL_READ ? 1 : 0];
	}

	@Override
	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return display;
	}

	@Override
	public int eglGetError() {
		int last = error.get();
		error.set(EGL_SUCCESS);
		return last;
	}

	@Override
	public boolean eglInitialize(EGLDisplay display, int[] version) {
		if (version != null) {
			version[0] = 1;
			version[1] = 4;
		}
		return true;
	}

	@Override
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		// This always fails, where standard EGL answers attributes such as EGL_CONFIG_ID.
		return fail(live.contains(context) ? EGL_BAD_ATTRIBUTE : EGL_BAD_CONTEXT);
	}

	@Override
	public String eglQueryString(EGLDisplay display, int name) {
		switch (name) {
		case EGL_VENDOR:
			return "EGL device stand-in";
		case EGL_VERSION:
			return "1.4 stand-in";
		case EGL_EXTENSIONS:
			return "EGL_KHR_image_base EGL_NV_coverage_sample";
		default:
			fail(EGL_BAD_PARAMETER);
			return null;
		}
	}

	@Override
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		if (!live.contains(surface))
			return fail(EGL_BAD_SURFACE);
		// Attributes are answered from the config, so EGL_WIDTH and EGL_HEIGHT fail with
		// EGL_BAD_ATTRIBUTE, unlike standard EGL, which reports the surface's size.
		return eglGetConfigAttrib(display, ((Surface) surface).config, attribute, value);
	}

	@Override
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		if (!live.contains(surface))
			return fail(EGL_BAD_SURFACE);
		try {
			// This sleeps about one frame and draws nothing, where standard EGL posts the buffer.
			Thread.sleep(16);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return true;
	}

	@Override
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
		return fail(EGL_BAD_NATIVE_PIXMAP);
	}

	@Override
	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	@Override
	public boolean eglReleaseThread() {
		current.remove();
		return true;
	}

	@Override
	public boolean eglWaitGL() {
		return true;
	}

	@Override
	public boolean eglWaitNative(int engine, Object target) {
		return true;
	}
}
