/*
 * Keeps decoded bitmaps in a memory-bounded LRU cache keyed by complete URL plus requested width
 * and height, and limits how many downloads run at once. Fetch requests become
 * BitmapDownloadParams and go to enqueSetBitmapTask. That method either attaches the caller's
 * handler to a matching running or waiting request, starts a download through the application's
 * DataFetcher, or parks the request on a stack. When a download finishes, its listener frees the
 * slot, resumes the most recently parked request, caches the bitmap and sends IMAGE_SET. Images
 * read from disk are instead decoded on a background Task and stored under the same kind of key.
 */
package net.selsavik.android.lib.datadownloading.imagedownloading;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;
import com.selsavik.androidstdlib.utils.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.FetchDataFinishedListener;
import net.selsavik.android.lib.datadownloading.core.KwNetworkApp;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.ImageParser;
import net.selsavik.android.lib.datadownloading.utils.UrlUtils;

import org.apache.commons.io.IOUtils;

public class ImageCache {

	public static final String WIDTH = "target width";
	public static final String HEIGHT = "target height";
	public static final String LIMIT_FOR_TEXTURE_SIZE = "limit image size for use in textures";
	public static final String IS_IMAGE = "is image";
	public static final int CONVERTER_VALUE = 1024;
	private static final int DEFAULT_MAX_SIMULTANEOUSLY_TASKS = 42;
	private static final int MIN_RAM = 20;
	private static final double LOW_MEMORY_SHARE = 0.25;
	private static final double STANDARD_MEMORY_SHARE = 0.5;
	/**
	 * Holds bitmaps under sized identifiers. initLruCache creates it as a BitmapCache, with the
	 * budget from calculateMaxMemory as its maximum size.
	 */
	protected LruCache<String, Bitmap> imageCache;
	/**
	 * Requests being fetched right now, keyed by sized identifier; its size is compared with
	 * maxSimultaneouslyTasks to decide whether a new request may start.
	 */
	private HashMap<String, BitmapDownloadParams> downloadingTasks;
	/**
	 * Requests parked because every slot was busy, keyed like downloadingTasks; waitingIdentifiers
	 * holds the same keys, and since it is a stack the newest parked request is resumed first.
	 */
	private HashMap<String, BitmapDownloadParams> waitingTasks;
	private Stack<String> waitingIdentifiers;
	private int maxSimultaneouslyTasks;
	private String urlBase;

	public ImageCache(Context context) {
		// Uses the standard share, half of the memory class.
		this(context, false);
	}

	/**
	 * memoryShare is the fraction of the memory class given to the cache, for example 0.25 for a
	 * quarter.
	 */
	public ImageCache(Context context, double memoryShare) {
		this.initImageCache(context, false, memoryShare);
	}

	public ImageCache(Context context, boolean useLowMemory) {
		this.initImageCache(context, useLowMemory, STANDARD_MEMORY_SHARE);
	}

	/**
	 * Converts the memory class from megabytes to bytes, takes the given share and rounds up. For
	 * example, memoryClass 64 with share 0.5 gives 64 * 1024 * 1024 * 0.5 = 33554432, which is
	 * logged as 32.
	 */
	public static int calculateMaxMemory(double memoryShare, int memoryClass){
		int memcacheSize = (int) Math.ceil(memoryClass * CONVERTER_VALUE * CONVERTER_VALUE * memoryShare);
		String className = ImageCache.class.getSimpleName();
		DebugingUtils.log(className, "Memcache initial Size is  + " + memcacheSize / CONVERTER_VALUE / CONVERTER_VALUE);
		return memcacheSize;
	}

	protected static String createSizedIdentifier(BitmapDownloadParams params) {

		
		return createSizedIdentifier(params.getOriginalUrl(), params.getWidth(), params.getHeight());
	}

	/**
	 * A null width or height is appended as "null". So a plain URL lookup uses the key url +
	 * "nullxnull", and "a.png" with 100 and 50 gives "a.png100x50".
	 */
	protected static String createSizedIdentifier(String url, Integer width, Integer height) {

		return url + width + "x" + height;
	}

	/**
	 * Returns the per-app memory class in megabytes as reported by ActivityManager.
	 */
	protected static int getMemoryClass(Context context) {

		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		return am.getMemoryClass();
	}

	public void clearImages() {

		this.imageCache.evictAll();
	}

	public boolean containsImage(String url) {

		return this.containsImage(url, null, null);
	}

	/**
	 * Uses LruCache.get, so a hit also marks the entry as recently used; null sizes only match
	 * entries stored without a size.
	 */
	public boolean containsImage(String url, Integer width, Integer height) {

		String identifier = createSizedIdentifier(getCompleteUrl(url), width, height);
		Bitmap image = imageCache.get(identifier);
		return image != null;
	}

	public void fetchImage(String url, Context context, Handler handler) {

		this.fetchImage(url, context, handler, null, null);
	}

	public void fetchImage(String url, Context context, Handler handler, Integer width, Integer height) {

		this.fetchImage(url, context, handler, width, height, null);
	}

	public void fetchImage(String url, Context context, Handler handler, Integer width, Integer height, Map<String, String> params) {

		this.getImage(url, context, handler, width, height, false, params);
	}

	public void fetchImageForExternalCache(String url, Context context, Handler handler) {

		fetchImageForExternalCache(url, context, handler, null, null);
	}

	public void fetchImageForExternalCache(String url, Context context, Handler handler, Integer width, Integer height) {

		fetchImageForExternalCache(url, context, handler, width, height, null);
	}

	public void fetchImageForExternalCache(String url, Context context, Handler handler, Integer width, Integer height,
			Map<String, String> params) {

		getImage(url, context, handler, width, height, true, params);
	}

	/**
	 * The path is treated like a URL: the entry is stored under the complete URL of filepath with
	 * no size, so a later containsImage(filepath) or getImageFromCache(filepath) finds it. A cache
	 * hit sends IMAGE_SET at once without touching the file.
	 */
	public void fetchImageFromDisk(final String filepath, Context context, final Handler handler) {

		if (this.containsImage(filepath)) {
			handler.sendEmptyMessage(KwImageUtils.IMAGE_SET);
		} else {
			BitmapDownloadParams downloadBitmapParams = new BitmapDownloadParams(filepath, context, handler, null, null);
			downloadBitmapParams.setFileCache(getDataFetcher(context).getFileCache());
			final BitmapDownloadParams fileParams = downloadBitmapParams;

			new Task() {

				@Override
				protected Void doInBackground(Void... params) {

					File file = new File(filepath);
					if (file.exists()) {
						Bitmap bmp = loadImage(filepath, fileParams, file);

						addBitmapToCache(createSizedIdentifier(getCompleteUrl(filepath), null, null), bmp);
						// IMAGE_SET is sent whenever the file exists. If decoding yields null,
						// addBitmapToCache drops it and the cache is unchanged, so receivers must
						// check the cache themselves.
						handler.sendEmptyMessage(KwImageUtils.IMAGE_SET);
					} else {
						DebugingUtils.e(getClass().getSimpleName(), "file does not exist :( (path: " + filepath + ")");
						handler.sendEmptyMessage(KwImageUtils.IMAGE_NOT_SET);
					}
					return null;
				}

			}.execute();

		}

	}

	/**
	 * Both size getters return 0 before the cache exists.
	 */
	public int getCacheMaxSize() {

		if (this.imageCache == null) {
			return 0;
		}
		return this.imageCache.maxSize();
	}

	public int getCacheSize() {

		if (this.imageCache == null) {
			return 0;
		}
		return this.imageCache.size();
	}

	public Bitmap getImageFromCache(String url) {

		return this.getImageFromCache(url, null, null);
	}

	public Bitmap getImageFromCache(String url, Integer width, Integer height) {

		// An empty URL, as judged by StringUtils.isEmpty, returns null before any key is built.
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		String identifier = createSizedIdentifier(getCompleteUrl(url), width, height);
		return imageCache.get(identifier);
	}

	public boolean removeImage(String url) {

		return this.removeImage(url, null, null);
	}

	/**
	 * Returns true only if an entry existed under exactly this URL and size.
	 */
	public boolean removeImage(String url, Integer width, Integer height) {

		String identifier = createSizedIdentifier(getCompleteUrl(url), width, height);
		Bitmap remove = this.imageCache.remove(identifier);
		return (remove != null);
	}

	/**
	 * Every key is built through getCompleteUrl, which combines this base with the given URL.
	 * Entries cached before a change may therefore sit under keys that later lookups no longer
	 * build.
	 */
	public void setUrlBase(String urlBase) {

		UrlUtils.checkBaseUrl(urlBase);
		this.urlBase = urlBase;
	}

	/**
	 * Allows 42 concurrent downloads, or only one when the memory class is below 20 MB.
	 */
	private void calculcateNumberOfTasks(int memoryClass) {

		this.maxSimultaneouslyTasks = DEFAULT_MAX_SIMULTANEOUSLY_TASKS;
		if (memoryClass < MIN_RAM) {
			this.maxSimultaneouslyTasks = 1;
		}
	}

	/**
	 * Requests are de-duplicated by sized identifier: a second request for the same URL and size
	 * only adds its handler to the running or waiting params, so one download serves both.
	 * Otherwise the request starts if fewer than maxSimultaneouslyTasks are running, or else it is
	 * parked. Example: with one slot and a.png running, a request for b.png waits until the a.png
	 * listener calls removeFinishedTask.
	 */
	private void enqueSetBitmapTask(BitmapDownloadParams downloadBitmapParams) {

		String identifier = createSizedIdentifier(downloadBitmapParams);

		if (this.downloadingTasks.containsKey(identifier)) {	// We set the image of the second listener later
			this.downloadingTasks.get(identifier).addHandler(downloadBitmapParams.getHandler());
		} else if (this.waitingTasks.containsKey(identifier)) {	// We set the image of the second listener later...
			this.waitingTasks.get(identifier).addHandler(downloadBitmapParams.getHandler());
		} else if (this.downloadingTasks.size() < this.maxSimultaneouslyTasks) {
			// We tell the downloader to start downloading
			this.retrieveBitmap(downloadBitmapParams);
		} else {
			// We wait with downloading and simply add the informations to be able to download the image later
			this.waitingTasks.put(identifier, downloadBitmapParams);
			this.waitingIdentifiers.push(identifier);
		}

	}

	/**
	 * Creates the task maps, sets the download limit from the memory class, then sizes the LRU
	 * cache. Setting useLowMemory overrides memoryShare with 0.25.
	 */
	private void initImageCache(Context context, boolean useLowMemory, double memoryShare){

		this.downloadingTasks = new HashMap<String, BitmapDownloadParams>(this.maxSimultaneouslyTasks);
		this.waitingTasks = new HashMap<String, BitmapDownloadParams>();
		this.waitingIdentifiers = new Stack<String>();

		int memoryClass = getMemoryClass(context);

		this.calculcateNumberOfTasks(memoryClass);

		double share = memoryShare;
		if(useLowMemory){
			//just in case, we really set it to the low share
			share = LOW_MEMORY_SHARE;
		}

		int memcacheSize = calculateMaxMemory(share, memoryClass);
		this.initLruCache(memcacheSize);

	}

	private void initLruCache(int memoryByteSize) {

		DebugingUtils.log(getClass().getSimpleName(), "Created new image cache with memory " + memoryByteSize);
		this.imageCache = new BitmapCache(memoryByteSize);

	}

	/**
	 * Runs from the fetch listener. It frees the finished request's slot, then pops the most
	 * recently parked identifier and sends that request back through enqueSetBitmapTask. Because a
	 * slot was just freed, that request normally starts at once.
	 */
	private void removeFinishedTask(BitmapDownloadParams downloadBitmapParams) {

		String identifier = createSizedIdentifier(downloadBitmapParams);

		this.downloadingTasks.remove(identifier);
		// If there are still some downloads waiting, we start one
		if (!this.waitingTasks.isEmpty()) {
			BitmapDownloadParams params = this.waitingTasks.remove(this.waitingIdentifiers.pop());
			this.enqueSetBitmapTask(params);
		}
	}

	/**
	 * Null bitmaps are ignored and an existing entry is never replaced, so the first bitmap stored
	 * under a key wins. The lock makes the check and the put one step for callers of this method.
	 */
	protected void addBitmapToCache(String identifier, Bitmap bmp) {
		
		if (bmp == null) {
			return;
		}
		synchronized (this.imageCache) {
			if (this.imageCache.get(identifier) == null) {
				this.imageCache.put(identifier, bmp);
			}
		}
	}

	protected String getCompleteUrl(String originalUrl) {

		return UrlUtils.generateUrl(this.urlBase, originalUrl);
	}

	/**
	 * Needs a non-empty URL and a context. Without them, the handler is called synchronously
	 * through dispatchMessage with an empty message whose what is 0, the value of IMAGE_NOT_SET,
	 * and no request is queued.
	 */
	protected void getImage(boolean fetchForExternalCache, Map<String, String> params, BitmapDownloadParams downloadBitmapParams) {

		if (!StringUtils.isEmpty(downloadBitmapParams.getUrl()) && downloadBitmapParams.getContext() != null) {
			if (fetchForExternalCache) {
				downloadBitmapParams.addParameter("external", true);
			}
			if (params != null) {
				downloadBitmapParams.setParams(params);
			}
			this.enqueSetBitmapTask(downloadBitmapParams);
		} else {
			// Without proper parameters a download is not possible, so the handler is notified directly
			Handler localHandler = downloadBitmapParams.getHandler();
			localHandler.dispatchMessage(localHandler.obtainMessage());
			DebugingUtils.e(this.getClass().getSimpleName(),
					"Message dispatched to handler without adding an image to the cache!");
		}
	}

	protected void getImage(String url, Context context, Handler handler, Integer width, Integer height, boolean external, Map<String, String> params) {

		// The URL is completed with the base before the params are built, so the params carry the
		// complete URL.
		this.getImage(external, params, new BitmapDownloadParams(this.getCompleteUrl(url), context, handler, width, height));
	}

	// Data fetching
	protected void retrieveBitmap(final BitmapDownloadParams downloadBitmapParams) {

		// Checks the cache first, so a request resumed from the waiting stack is not fetched again
		// if its image was already stored. Otherwise the request is registered as running before
		// the fetch. The listener frees the slot before caching the result, and sends IMAGE_SET
		// even when the event holds no usable bitmap.
		final Handler handler = downloadBitmapParams.getHandler();
		// Only if the image is not in the cache, we download it
		if (this.getImageFromCache(downloadBitmapParams.getUrl(), downloadBitmapParams.getWidth(), downloadBitmapParams.getHeight()) == null) {
			String identifier = createSizedIdentifier(downloadBitmapParams);
			this.downloadingTasks.put(identifier, downloadBitmapParams);

			DataFetcher dataFetcher = getDataFetcher(downloadBitmapParams.getContext());

			downloadBitmapParams.setFinishedListener(new FetchDataFinishedListener() {

				@Override
				public void onFetchDataFinished(String url, CommunicationEvent resultEvent) {
					
					removeFinishedTask(downloadBitmapParams);

					if (CommunicationEvent.isUsable(resultEvent, Bitmap.class)) {
						Bitmap result = (Bitmap) resultEvent.getResult();
						addBitmapToCache(createSizedIdentifier(downloadBitmapParams), result);
					}
					if (handler != null) {
						handler.sendEmptyMessage(KwImageUtils.IMAGE_SET);
					}
				}
			});
			dataFetcher.fetchData(downloadBitmapParams);
		} else if (handler != null) {
			handler.sendEmptyMessage(KwImageUtils.IMAGE_SET);
		}
	}

	/**
	 * 
	 * @param filepath
	 *            just for logging
	 */
	private Bitmap loadImage(String filepath, BitmapDownloadParams downloadParams, File file) {

		// Returns null when the file cannot be opened or the parser's event is not usable. The
		// stream is closed in every case, and closeQuietly accepts the null left by a failed open.
		FileInputStream in = null;
		Bitmap bitmap = null;
		try{
			try {
				in = new FileInputStream(file);
				ImageParser imageParser = new ImageParser();
				DownloadResult result = new DownloadResult(downloadParams);
				result.setDataInputStream(in);
				imageParser.parseData(result);
				CommunicationEvent resultEvent = result.getResultEvent();
				if(CommunicationEvent.isUsable(resultEvent)){
					bitmap = (Bitmap) resultEvent.getResult();
				}
			} catch (FileNotFoundException e) {
				DebugingUtils.log(getClass().getSimpleName(), "Could not find image file ( (path: " + filepath + " )", e );
			}
		}finally {
			IOUtils.closeQuietly(in);
		}
		

		return bitmap;

	}

	/**
	 * Requires the application context to be a KwNetworkApp; any other application class makes the
	 * cast throw ClassCastException.
	 */
	protected DataFetcher getDataFetcher(Context context) {

		return ((KwNetworkApp) context.getApplicationContext()).getDataFetcher();
	}
}
