/*
 * Contract of a cache consulted before downloading: getFromCache looks up a result by its download
 * parameters, cacheData stores one, and clear and onLowMemory are hooks for emptying it.
 */
package net.selsavik.android.lib.datadownloading.cache;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

/**
 * A cache the {@link net.selsavik.android.lib.datadownloading.DataFetcher} asks before downloading.
 */
public interface KwCache {

	DownloadResult getFromCache(DownloadParameters parameters);

	void cacheData(DownloadResult result);

	void clear();

	void onLowMemory();
}
