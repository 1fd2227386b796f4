package net.selsavik.android.lib.datadownloading.imagedownloading;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class BitmapCache extends LruCache<String, Bitmap> {

	public BitmapCache(final int maxSize) {
		super(maxSize);
	}

	/**
	 * Entries are measured in bytes, so maxSize is a byte budget. A 100x50 ARGB_8888 bitmap counts
	 * 400 * 50 = 20000.
	 */
	@Override
	@SuppressLint("NewApi")
	protected int sizeOf(final String key, final Bitmap value) {
		// getByteCount() is available from API 12 on, before that the byte size is row bytes multiplied by
		// height
		if (Build.VERSION.SDK_INT > 11) {
			return value.getByteCount();
		} else {
			return value.getRowBytes() * value.getHeight();
		}
	}
}
