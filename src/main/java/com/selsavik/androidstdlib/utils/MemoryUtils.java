/*
 * Reports memory and storage figures: the per-app memory class from ActivityManager, and free or
 * total space on external storage, the system root and the data directory. The private StatFs
 * helpers compute storage in bytes, and the public methods convert it to megabytes by dividing by
 * MB_IN_BYTES.
 */
package com.selsavik.androidstdlib.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryUtils {
	public static final int MB_IN_BYTES = 1024*1024;
	
	public static int getDeviceMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
	
	public static double getRemainingMemoryExternal() {
		File path = null;
		double result = 0.0d;

		path = Environment.getExternalStorageDirectory();
		// Returns 0.0 when there is no external storage directory or it does not exist.
		if (path != null && path.exists()) {
			long bytes = getRemainingMemoryInByte(path);
			// For example, 262144 available blocks of 4096 bytes give 1073741824 bytes, which
			// divided by 1048576 is 1024.0 MB.
			result = bytes / (double) MB_IN_BYTES;
		}
		return result;
	}

	public static double getRemainingMemoryInternal() {
		long bytes = getRemainingMemoryInByte(Environment.getRootDirectory());
		return bytes / (double) MB_IN_BYTES;
	}

	public static double getRemainingMemoryInternalData() {
		long bytes = getRemainingMemoryInByte(Environment.getDataDirectory());
		return bytes / (double) MB_IN_BYTES;
	}

	public static double getTotalMemoryInternalData() {
		long bytes = getTotalDataMemoryInByte(Environment.getDataDirectory());
		return bytes / (double) MB_IN_BYTES;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static long getRemainingMemoryInByte(File path) {
		long blockSize, availableBlocks;
		StatFs stat = new StatFs(path.getAbsolutePath());
		
		// API 18 added the long-returning StatFs getters. Older levels use the int getters, whose
		// results are widened into the long locals, so the product below is computed as a long.
		if (Build.VERSION.SDK_INT >= 18) {
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
		} else {
			blockSize = stat.getBlockSize();
		    availableBlocks = stat.getAvailableBlocks();
		}
		
		return availableBlocks * blockSize;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static long getTotalDataMemoryInByte(File path) {
		long blockSize, totalBlocks;
		StatFs stat = new StatFs(path.getAbsolutePath());
		
		if (Build.VERSION.SDK_INT >= 18) {
			blockSize = stat.getBlockSizeLong();
		    totalBlocks = stat.getBlockCountLong();
		} else {
			blockSize = stat.getBlockSize();
		    totalBlocks = stat.getBlockCount();
		}
		
		return totalBlocks * blockSize;
	}
}
