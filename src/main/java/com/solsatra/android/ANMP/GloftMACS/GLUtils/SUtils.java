/*
 * Static helpers: the game's external data path, which needs setContext to have run first, and a
 * path's free space in MB.
 */
package com.solsatra.android.ANMP.GloftMACS.GLUtils;

import android.content.Context;
import android.os.StatFs;

/**
 * The game's data folder on external storage and the free space of a path.
 */
public class SUtils {
	static Context context = null;

	public static void setContext(Context c) {
		context = c;
	}

	/**
	 * "/sdcard/Android/data/" followed by the package name.
	 */
	public static String getSDFolder() {
		return "/sdcard/Android/data/" + context.getPackageName();
	}

	/**
	 * The space available at path in MB (1048576 bytes), as JGetFreeRam counts.
	 */
	public static float getFreeSpace(String path) {
		StatFs stat = new StatFs(path);
		// For example, 25600 free blocks of 4096 bytes give 104857600 / 1048576 = 100.0.
		return (float) stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1048576.0F;
	}
}
