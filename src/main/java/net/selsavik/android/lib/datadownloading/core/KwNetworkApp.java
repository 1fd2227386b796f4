/*
 * Application base that builds a data fetcher once at startup from a factory supplied by the
 * subclass, and holds an image cache that is created lazily; on a low-memory signal it clears the
 * cached images and swaps in a fresh cache.
 */
package net.selsavik.android.lib.datadownloading.core;

import com.selsavik.androidstdlib.core.KwApplication;
import com.selsavik.androidstdlib.utils.DebugingUtils;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.DataFetcherFactory;
import net.selsavik.android.lib.datadownloading.imagedownloading.ImageCache;

public abstract class KwNetworkApp extends KwApplication {

	protected ImageCache imageCache;

	protected DataFetcher dataFetcher;

	public DataFetcher getDataFetcher() {
		return dataFetcher;
	}

	public ImageCache getImageCache() {
		if (imageCache == null) {
			imageCache = new ImageCache(this);
		}
		return imageCache;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs only after the superclass setup, so getDataFetcher returns null until onCreate has
		// run.
		dataFetcher = getDataFetcherFactory().createFetcher();
	}

	@Override
	public void onLowMemory() {
		DebugingUtils.log(getClass().getSimpleName(), "Received memory warning");
		super.onLowMemory();
		reduceMemory();
	}

	public void reduceMemory() {
		if (imageCache != null) {
			imageCache.clearImages();
		}
		// The replacement uses the two-argument constructor, unlike the one-argument cache built
		// lazily in getImageCache.
		imageCache = new ImageCache(this, true);
	}

	protected abstract DataFetcherFactory getDataFetcherFactory();
}
