package net.selsavik.android.lib.datadownloading;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;
import com.selsavik.androidstdlib.utils.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.selsavik.android.lib.datadownloading.cache.DataCache;
import net.selsavik.android.lib.datadownloading.cache.FileCache;
import net.selsavik.android.lib.datadownloading.cache.KwCache;
import net.selsavik.android.lib.datadownloading.downloader.DownloaderFactory;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.KwDataParser;
import net.selsavik.android.lib.datadownloading.utils.NetworkStatus;
import net.selsavik.android.lib.datadownloading.utils.UrlUtils;

import org.codehaus.jackson.type.TypeReference;

/**
 * Main class that organizes the download process<br>
 * Can be used to retrieve data in a standard way<br>
 * It uses {@link DownloadParameters} as configuration for the whole Download process<br>
 * It uses {@link KwCache}s to store downloaded data<br>
 * It uses {@link KwDataParser} to parser the downloaded data<br>
 * Lastly it usesAsyncTasks to handle the Download in the background
 */
public class DataFetcher {
	/** Constant for cache mechanism - no cache usage */
	public static final long		FORCE_REFRESH		= 0;

	/** Constant for cache mechanism - reload */
	public static final long		RELOAD				= 4;

	/** Constant for cache mechanism - thirty seconds */
	public static final long		SHORT				= 30 * 1000;

	/** Constant for cache mechanism - two minutes */
	public static final long		MEDIUM				= 120000;

	/** Constant for cache mechanism - five minutes */
	public static final long		FIVE_MINUTES		= 5 * 60 * 1000;

	/** Constant for cache mechanism - fifteen minutes */
	public static final long		LONG				= 15 * 60 * 1000;

	/** Tag for Logging any downloads */
	public static final String		LOG_DOWNLOADING_TAG	= "Downloading: ";

	/**
	 * Logged when a request is refused because its earliest retry time has not passed yet. The
	 * backoff and URL follow it.
	 */
	private static final String		DOWNLOAD_FAILED_BEFORE					= "Not downloading, download failed previously. ";

	/** Key of a download parameter that indicates to ignore failed downloads */
	public static final String		IGNORE_FAILED_DOWNLOADS_KEY				= "ignoreFailedDownloads";
	/**
	 * addtoRunningDownloads queues a request only when the map already holds more than this. So up
	 * to 26 downloads can run at once, and handleNonImportantDownloads refills while the size is
	 * at most 25.
	 */
	private static final int	MAX_SIMUL_DOWNLOADS	= 25;
	protected Context		context;

	/**
	 * LinkedHashMap keeps standard parameters in the order they were added.
	 */
	private HashMap<String, String>stdParams			= new LinkedHashMap<String, String>();

	private String					baseUrl;

	/**
	 * Passed unchanged into URL generation. It is null when none was set.
	 */
	private String					apiIdentifier		= null;

	/** Cache data interval for the memory cache incase there was no explicit data */
	private long					stdInterval			= MEDIUM;

	/**
	 * Created by createHeaders, which reads the context. So setContext must run before adding
	 * general headers.
	 */
	private HashMap<String, String>	headers;

	private boolean					logging				= false;

	/**
	 * Filled lazily by getFileCache with the first FileCache among caches.
	 */
	private FileCache				fileCache;

	/**
	 * Queried in insertion order, and the first cache that returns a result wins.
	 */
	private LinkedList<KwCache>		caches				= new LinkedList<KwCache>();

	/**
	 * Parsers, keyed by extension or content type
	 */
	private LinkedHashMap<String, KwDataParser>	parsers				= new LinkedHashMap<String, KwDataParser>();

	/** Factory to setup the downloaders */
	private DownloaderFactory		downloaderFactory	= new DownloaderFactory();

	/**
	 * Keyed by unique identifier. An entry means that download is in flight, and identical
	 * requests join it instead of starting another. Guarded by synchronizing on this map.
	 */
	private HashMap<String, DownloadParameters>	runningDownloads	= new HashMap<String, DownloadParameters>();

	/**
	 * Overflow queue for requests beyond the running limit. It is drained from the end, so the
	 * most recently queued request runs first.
	 */
	private LinkedList<DownloadParameters>	nonImportantDownloads	= new LinkedList<DownloadParameters>();

	/**
	 * Stripped copies of failed results, keyed by unique identifier, that hold off new attempts
	 * until their earliest retry time. Cleared on a forced refresh and when connectivity returns.
	 */
	private HashMap<String,DownloadResult> failedDownloads = new HashMap<String,DownloadResult>();

	/**
	 * Handed to every DownloadParameters in prepareParams.
	 */
	private Class<? extends Object>	errorTargetClass;

	/**
	 * Set lazily in prepareParams to the last DataCache among caches.
	 */
	private DataCache		memoryCache;

	/**  Key-Value pair that specifies that an object shouldn't get parsed.
	 * 
	 */
	public static final String	SHOULD_NOT_PARSE					= "should_not_parse";
	
	
	/**
	 * A join listener receives all collected request ids. A plain listener receives only the first
	 * id, or an empty string when there is none. Null params or a null listener notify nobody.
	 */
	private static void notifyFetchDataListener(DownloadResult result, DownloadParameters params) {
		if (params == null) {
			DebugingUtils.e(DataFetcher.class.getSimpleName(), "No params so no one gets notified about finished download");
			return;
		}
		FetchDataFinishedListener listener = params.getFinishedListener();
		if (listener != null && listener instanceof  JoinFetchDataListener) {
			JoinFetchDataListener joinListener = (JoinFetchDataListener) listener;
			joinListener.onFetchDataFinished(params.getRequestIds(), result.getResultEvent());
		} else if (listener != null) {
			String id = (!params.getRequestIds().isEmpty()) ? params.getRequestIds().get(0) : "";
			listener.onFetchDataFinished(id, result.getResultEvent());
		}
	}

	/**
	 * Creates a builder for download parameters
	 * 
	 * @param standardUrl base url, so just the first part of it.
	 * @param theRequestId that describes and is the request to identify it later on
	 */
	public DownloadParameters.Builder builder(String standardUrl, String theRequestId) {
		DownloadParameters.Builder builder = new DownloadParameters.Builder(standardUrl);
		builder.setRequestId(theRequestId);
		return builder;
	}

	/**
	 * Adds a Cache to the DataFetcher <br />
	 * can be called each prefered time
	 * 
	 * @param cache
	 */
	public void addCache(KwCache cache) {
		if (cache != null) {
			caches.add(cache);
		} else {
			throw new IllegalArgumentException("Cache is not allowed to be null");
		}
	}

	/**
	 * Used to add a downloader to this {@link DataFetcher}<br />
	 * Will be used to fetch Data
	 * 
	 * @param builder	builder to build the Downloader with correct params
	 */
	public void addDataDownloader(DownloaderFactory.DownloaderBuilder builder) {
		downloaderFactory.addDownloaderBuilder(builder);
	}

	/**
	 * Adds Header that are usually send with each Request
	 * 
	 * @param key
	 * @param value
	 */
	public void addGeneralHeader(String key, String value) {
		// Ensures the map exists and Accept-Language is set before adding.
		createHeaders();
		headers.put(key, value);
	}

	/**
	 * Adds headers that are usually send with each Request
	 * 
	 * @param headers
	 */
	public void addGeneralHeaders(Map<String, String> headers) {
		createHeaders();
		this.headers.putAll(headers);
	}

	/**
	 * Only queued. It starts once handleNonImportantDownloads next finds free capacity, e.g. after
	 * another download finishes.
	 */
	public void addNonImportantDownload(DownloadParameters param) {
		synchronized (nonImportantDownloads) {
			nonImportantDownloads.add(param);
		}
	}

	/**
	 * Adds a Parser for specific data, identified by the extension of the request
	 * 
	 * @param extension of the Url where this parser should be used
	 * @param parser, to be used
	 */
	public void addParser(String extension, KwDataParser parser) {
		if (parser == null) {
			throw new IllegalArgumentException("Parser is not allowed to be null");
		}
		if (extension == null) {
			throw new IllegalArgumentException("Extension is not allowed to be null");
		}
		// A second parser for the same key replaces the first.
		this.parsers.put(extension, parser);
	}

	/**
	 * Adds a parameter that will be added to each request<br>
	 * E.g. callback or local
	 * 
	 * @param key
	 * @param value
	 */
	public void addStandardParameter(String key, String value) {
		// Applied by generateUrl(String, Map) only, not by generateUrl(String).
		this.stdParams.put(key, value);
	}

	/**
	 * Clears the failed download -> no failed downloads
	 */
	public void clearFailedDownloads() {
		failedDownloads.clear();
	}

	/**
	 * Fetches Data<br>
	 * Handles caching and parsing of the data.
	 * 
	 * @param params
	 */
	public void fetchData(DownloadParameters params) {
		handleDownloadTask(params);
	}

	/**
	 * Fetches Data<br>
	 * Handles caching and parsing of the data.<br>
	 * A wrapper for {@link #fetchData(DownloadParameters)}
	 * 
	 * @param url
	 * @param requestId
	 * @param listener
	 * @param target
	 */
	public void fetchData(String url, String requestId, FetchDataFinishedListener listener, Class<? extends Object> target) {
		// No cache interval other than stdInterval can be given here. If stdInterval is
		// FORCE_REFRESH, the caches are skipped.
		DownloadParameters params = new DownloadParameters();
		params.setUrl(url);
		params.addRequestId(requestId);
		params.setFinishedListener(listener);
		params.setTargetClass(target);
		params.addParameter("Memory Cache Interval", stdInterval);
		fetchData(params);
	}

	/**
	 * Fetches Data<br>
	 * Handles caching and parsing of the data.<br>
	 * A wrapper for {@link #fetchData(DownloadParameters)}
	 * 
	 * @param url
	 * @param requestId
	 * @param listener
	 * @param typeRef
	 */
	public void fetchData(String url, String requestId, FetchDataFinishedListener listener, TypeReference typeRef) {
		DownloadParameters param = new DownloadParameters();
		param.setUrl(url);
		param.setFinishedListener(listener);
		param.addRequestId(requestId);
		// No target class is set; the type reference travels only as a parameter.
		param.addParameter("Type reference", typeRef);
		param.addParameter("Memory Cache Interval", stdInterval);
		fetchData(param);
	}

	/**
	 * Fetches data, but only if a Wi-Fi connection is available
	 * 
	 * @param params for fetching the right data
	 */
	public void fetchDataIfOnWifi(DownloadParameters params) {
		// Off Wi-Fi nothing happens and the listener is never called.
		if (NetworkStatus.isOnWifi(context)) {
			fetchData(params);
		}
	}

	/**
	 * Generates a full url with the basis of the {@link DataFetcher}<br>
	 * Can be used to generate a fetching download params
	 * 
	 * @param path E.g. /info
	 * @return complete url
	 */
	public String generateUrl(String path) {
		// An empty map is passed, so standard parameters are not added.
		return generateUrlWithParams(path, new HashMap<String, String>(), apiIdentifier, baseUrl);
	}

	/**
	 * Gets executed after all parameter are set</br>
	 * do here any further changes that the api requires<br />
	 * 
	 * @param path to generate the url for
	 * @param params to add to the request
	 * @param apiIdentifier to identify your api
	 * @param baseUrl for all requests
	 * @return a full and complete url
	 */
	protected String generateUrlWithParams(String path, HashMap<String, String> params, String apiIdentifier, String baseUrl) {
		// Hook for subclasses whose API needs further URL changes.
		return UrlUtils.generateUrl(baseUrl, apiIdentifier, path, params);
	}

	/**
	 * Generates a full url with the basis of the {@link DataFetcher}<br>
	 * Can be used to generate a fetching download params
	 * 
	 * @param path path to generate from
	 * @param params that will be added to the url together with the standard parameters
	 * @return complete url
	 */
	public String generateUrl(String path, Map<String, String> params) {
		HashMap<String, String> newParams = new LinkedHashMap<String, String>();
		if (params != null) {
			newParams.putAll(params);
		}
		
		if (!stdParams.isEmpty()) {
			// Added after the caller's params, so a standard parameter overrides a caller value
			// with the same key.
			newParams.putAll(stdParams);
		}

		return generateUrlWithParams(path, newParams, apiIdentifier, baseUrl);
	}

	public String getApiIdentifier() {
		return apiIdentifier;
	}

	public void setApiIdentifier(String apiIdentifier) {
		if (StringUtils.isEmpty(apiIdentifier)) {
			this.apiIdentifier = null; 
			if (logging)DebugingUtils.d(getClass().getSimpleName(), "Setting an empty api identifier is not very usefull");
			return;
		}
		this.apiIdentifier = apiIdentifier;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Sets the base URL
	 * 
	 * @param baseUrl
	 */
	public void setBaseUrl(String baseUrl) {
		// UrlUtils validates the URL before it is stored.
		UrlUtils.checkBaseUrl(baseUrl);
		this.baseUrl = baseUrl;
	}

	/**
	 * Returns value that is used in case there are no explicit data
	 * 
	 * @return
	 */
	public long getCacheInterval() {
		return stdInterval;
	}

	public LinkedList<KwCache> getCaches() {
		return caches;
	}

	/**
	 * Returns the received data that is retrieved by the parameter specifications <br>
	 * -> forwards to cache
	 * 
	 * @param params of this data retrieval
	 * @return data if they were successfully downloaded, though also if error messages were delivered !
	 */
	public DownloadResult getData(DownloadParameters params) {
		// Caches, download and parsing all run on the calling thread. Running-download tracking,
		// listener notification and dataRetrieved's failure bookkeeping are bypassed.
		prepareDownloadTask(params);
		DownloadResult result = failedDownloads.get(params.getUniqueIdentifier());
		if (result != null) {
			// A recorded failure is returned as-is until its earliest retry time. The ignore and
			// forced-refresh parameters are not consulted here.
			if (System.currentTimeMillis() < result.getEarliestRetry()) {
				DebugingUtils.e(LOG_DOWNLOADING_TAG, DOWNLOAD_FAILED_BEFORE + 
						result.getBackOff() + " " + params.getUrl());
				
				return result;

			}
		}

		// first load from caches
		DownloadResult cacheResult = deliverFromCaches(params);
		if (cacheResult != null) {
			DebugingUtils.d(getClass().getSimpleName(), "Deliviering from cache");
			return cacheResult;
		}

		// not found download
		DownloadResult result1 = downloadData(params);
		if (result1 == null) {
			return null;
		}
		if (result1 != null) {
			return handleResultStream(result1);
		}
		return result1;
	}

	/**
	 * Returns the currently set fileCache<br>
	 * Looks it up among the caches if none was found before
	 * 
	 * @return
	 */
	public FileCache getFileCache() {
		// Remembered after the first hit, so once found, a FileCache added later is not picked up.
		// While none is found, the lookup repeats.
		if (fileCache == null) {
			for (KwCache cache : caches) {
				if (cache instanceof FileCache) {
					fileCache = (FileCache) cache;
					break;
				}
			}
		}
		return fileCache;
	}

	/**
	 * Returns the {@link DataCache} set into this {@link DataFetcher}
	 * @return
	 */
	public DataCache getMemoryCache() {
		return memoryCache;
	}

	public long getStdInterval() {
		return stdInterval;
	}

	/**
	 * Sets the standard Memory Cache Interval.
	 * 
	 * <br>
	 * Used if no interval is set by the DownloadParams
	 * @param cacheInterval that will be set
	 */
	public void setStdInterval(long cacheInterval) {
		this.stdInterval = cacheInterval;
	}

	/**
	 * @return the standard parameters added to each request
	 */
	public HashMap<String, String> getStdParams() {
		return stdParams;
	}

	/**
	 * Handles the result stream from the downloaded data
	 * 
	 * @param result
	 * @return a DownloadResult with the data inputstreamer somehow "processed"
	 */
	public DownloadResult handleResultStream(DownloadResult result) {
		return KwDataParser.ParserUtils.parseObjectFromStream(result); //NOSONAR
	}

	protected boolean shouldNotParse(DownloadResult result) {
		DownloadParameters params = result.getParams();
		// True only when SHOULD_NOT_PARSE holds Boolean true. A missing value or any other type
		// means parse.
		if (params != null && 											//NOSONAR
				params.getParameter(SHOULD_NOT_PARSE) != null &&
				params.getParameter(SHOULD_NOT_PARSE) instanceof Boolean && //NOSONAR
				(Boolean) params.getParameter(SHOULD_NOT_PARSE)) {									//NOSONAR
			return true;
		}
		return false;
	}

	/**
	 * On low memory delivered from Activity in case this will be relayed to the
	 * caches in order to clear to reduce memory
	 */
	public void onLowMemory() {
		for (KwCache cache : caches) {
			cache.onLowMemory();
		}
	}

	/**
	 * Prepares the {@link DownloadParameters} by inserting certain things<br>
	 * Only overwrite to extend, Cautious usage !
	 * 
	 * @param downloadParams
	 */
	public void prepareParams(DownloadParameters downloadParams) {
		// inserts all parameters, important to run this in order to let the
		// downloader get the right parameters
		downloadParams.setContext(context);
		downloadParams.addParsers(parsers);
		// Any non-null value under this key skips the general headers.
		if (downloadParams.getParameter("not insert header") == null) {
			downloadParams.addHeaders(headers);
		}

		// The last DataCache in the list wins here, unlike getFileCache, which takes the first.
		if (memoryCache == null) {
			for (KwCache c : caches) {
				if (c instanceof DataCache) {
					memoryCache = (DataCache) c;
				}
			}
		}
		downloadParams.setFileCache(getFileCache());
		downloadParams.setErrorClass(errorTargetClass);
		downloadParams.generateUrl(this);

		// FORCE_REFRESH boxes to Long 0, so an Integer 0 under this key does not equal it and does
		// not clear failures.
		Object cacheParam = downloadParams.getParameter("Memory Cache Interval");
		// a forced refresh forgets all failed downloads
		if (cacheParam != null && cacheParam.equals(FORCE_REFRESH)) {
			clearFailedDownloads();
		}
	}

	/**
	 * Set the {@link Context} that is used for the {@link DataFetcher}
	 * 
	 * @param theContext
	 */
	public void setContext(Context theContext) {
		if (theContext != null) {
			// Only the application context is kept, so no Activity is held by the fetcher.
			this.context = theContext.getApplicationContext();

			// Registered on the passed context. Each call to setContext registers another
			// receiver.
			theContext.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					// Get extra data included in the Intent
					boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
					// Losing connectivity keeps recorded failures. Any other connectivity change
					// forgets them so retries can start at once.
					if (noConnectivity == true) {
						return;
					}

					synchronized (failedDownloads) {
						clearFailedDownloads();
					}
				}
			}, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

			// Needs this.context set above, since Accept-Language comes from its locale.
			createHeaders();
		} else {
			throw new IllegalArgumentException("Context is not allowed to be null in DataFetcher");
		}
	}

	/**
	 * Sets the error class for error detection<br>
	 * That class will used to detect error responses
	 * @param errorTargetClass
	 */
	public void setErrorClass(Class<? extends Object> errorTargetClass) {
		this.errorTargetClass = errorTargetClass;
	}

	/**
	 * Be o careful what this logs, this can eventually contain some sensitive information
	 * That is your responsibility if there is an api secret or so
	 * 
	 * @param logging
	 */
	public void setLogging(boolean logging) {
		this.logging = logging;
	}

	public void shutDown() {
		if (fileCache != null)
			fileCache.close();
	}

	/**
	 * Only backoff data is kept. Stream, response, connection and listener are set to null before
	 * storing.
	 */
	private void addFailedDownload(DownloadResult result) {
		DownloadResult copy = new DownloadResult(result);
		copy.setDataInputStream(null);
		copy.setResponse(null);
		copy.setConnection(null);
		copy.getParams().setFinishedListener(null);
		failedDownloads.put(result.getParams().getUniqueIdentifier(),copy);
	}

	/**
	 * Returns true when the caller must not start a download, either because it was queued or
	 * because it was merged into an identical running one.
	 */
	private boolean addtoRunningDownloads(DownloadParameters params) {
		synchronized (runningDownloads) {
			DownloadParameters dParam = runningDownloads.get(params.getUniqueIdentifier());
			if (dParam == null) {
				// No currently running identical download
				
				
				if (runningDownloads.size() > MAX_SIMUL_DOWNLOADS) {
					// Too many downloads -> don't let this one download start (will be handled later on)
					nonImportantDownloads.add(params);
					// True stops handleDownloadTask; handleNonImportantDownloads starts this
					// request later.
					return true;
				}
				
				runningDownloads.put(params.getUniqueIdentifier(), params);
				return false;
			} else {
				// Request ids are appended and the new listener is wrapped into a
				// JoinFetchDataListener, so one download notifies every requester.
				dParam.requestIds.addAll(params.getRequestIds());
				FetchDataFinishedListener listener = dParam.getFinishedListener();
				
				// Join new Finished Listeners to already added ones
				if (listener instanceof JoinFetchDataListener) {
					JoinFetchDataListener joinListener = (JoinFetchDataListener) listener;
					joinListener.addListener(params.getRequestIds(), params.getFinishedListener());
				} else {
					JoinFetchDataListener mListener = new JoinFetchDataListener(listener);
					mListener.addListener(params.getRequestIds(), params.getFinishedListener());
					dParam.setFinishedListener(mListener);
				}
				return true;
			}
		}
	}

	

	/**
	 * Returns true after notifying the listener with the stored failure, while the earliest retry
	 * time is still ahead. IGNORE_FAILED_DOWNLOADS_KEY must hold a Boolean and "FORCE_REFRESH" a
	 * Long, or the casts throw ClassCastException.
	 */
	private boolean checkIfFailedDownload(DownloadParameters params) {
		Object ignoreFailedParam = params.getParameter(IGNORE_FAILED_DOWNLOADS_KEY);
		Object paramValue = params.getParameter("FORCE_REFRESH");
		if ((ignoreFailedParam != null && (Boolean) ignoreFailedParam) || Boolean.TRUE.equals(paramValue)) {
			DebugingUtils.d(LOG_DOWNLOADING_TAG, "Ignoring failed downloads as specified by download params " + params.getUrl());
		} else {
			DownloadResult result = failedDownloads.get(params.getUniqueIdentifier());
			if (result != null) {
				if (System.currentTimeMillis() < result.getEarliestRetry()) {
					DebugingUtils.e(LOG_DOWNLOADING_TAG, DOWNLOAD_FAILED_BEFORE + 
							result.getBackOff() + " " + params.getUrl());
					// been notified before
					notifyFetchDataListener(result,params);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Idempotent. Accept-Language is added only if absent, so a value set earlier is kept. A
	 * German locale gives "de_DE", for example.
	 */
	private void createHeaders() {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		if (!headers.containsKey("Accept-Language")) {
			String locale = context.getResources().getConfiguration().locale.toString();

			headers.put("Accept-Language", locale);
			if (logging)
				DebugingUtils.d(getClass().getSimpleName(), "Locale: " + locale);
		}
	}

	

	private DownloadResult deliverFromCaches(DownloadParameters params) {
		// first load from cache
		DownloadResult result = null;
		for(KwCache currentCache:caches) {
			result = currentCache.getFromCache(params);
			if (result != null) {
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Order matters: prepareParams may clear failures on a forced refresh before the failure
	 * check. A suppressed request is rejected before it can join a running download.
	 */
	private void handleDownloadTask(final DownloadParameters downloadParams) {
		prepareDownloadTask(downloadParams); // Prepare Downloadtask

		// If download failed before, the data is still valid do nothing
		if (checkIfFailedDownload(downloadParams)) {
			return;
		}
		// insert into running downloads, if download already running return
		if (addtoRunningDownloads(downloadParams)) {
			return;
		}

		
		Object cacheParam = downloadParams.getParameter("Memory Cache Interval");
		// Parsed through toString, so Long, Integer or numeric String values work. A non-numeric
		// value throws NumberFormatException.
		long cacheInterval = cacheParam!=null?Long.parseLong(cacheParam.toString()):stdInterval;
		// A null result makes cleanUpAfterDownload start the network download straight away.
		if (cacheInterval == FORCE_REFRESH) {
			// Just download
			cleanUpAfterDownload(downloadParams, null);
		} else {
			// Cache lookup runs off the main thread. onPostExecute then either delivers the hit or
			// starts the download.
			new Task() {
				private DownloadResult downloadResults;

				@Override
				protected Void doInBackground(Void... param) {
					downloadResults = deliverFromCaches(downloadParams);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					cleanUpAfterDownload(downloadParams, downloadResults);
				}

			}.execute();
		}
		// Runs after this request took its slot, so queued work fills only the remaining capacity.
		handleNonImportantDownloads();
	}

	

	/**
	 * setContext must have run, or this throws before params are touched.
	 */
	private void prepareDownloadTask(DownloadParameters params) {
		if (params == null) {
			throw new IllegalArgumentException("Download params are not allowed to be null");
		}
		if (context == null) {
			throw new IllegalStateException("Context is not allowed to be null");
		}
		prepareParams(params);
		if (logging)
			DebugingUtils.d(LOG_DOWNLOADING_TAG, params.getUrl());
	}

	/**
	 * Starts an async task that will fetch the data that is specified by the params<br>
	 * and eventually invoke the caches
	 * @param downloadParams
	 */
	@SuppressLint("NewApi")
	private void startDownloadingData(DownloadParameters downloadParams) {
		GetDataTask downloadTask = new GetDataTask();
		// From API 11 on, execute runs AsyncTasks one at a time on a single thread. The thread
		// pool lets downloads run in parallel.
		if (Build.VERSION.SDK_INT >= 11) {
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadParams);
		} else {
			downloadTask.execute(downloadParams);
		}
	}

	/**
	 * Executed after a download finished<br>
	 * 
	 * @param result contains all informations from the completed download
	 * 
	 */
	protected void dataRetrieved(DownloadResult result) {				
		// A null result, e.g. from an empty params array, matches no running download or listener,
		// so only the queue is advanced.
		if (result == null) {
			handleNonImportantDownloads();
			DebugingUtils.e(getClass().getSimpleName(), "argh retrieved a null result");
			return;
		}
		
		{
			DownloadResult failedDownload = failedDownloads.get(result.getParams().getUniqueIdentifier());

		
		// An unusable result resets the backoff of an existing failure entry to stdInterval, or
		// stores a new entry. A usable result removes the entry so the next request is not held
		// off.
		if (CommunicationEvent.isUsable(result.getResultEvent()) == false) {
			
			if (failedDownload != null) {
				failedDownload.setBackOff(stdInterval);
			} else {
				result.setBackOff(stdInterval);
				addFailedDownload(result);
			}
		} else {
			if (failedDownload != null) {
				String parameterId = failedDownload.getParams().getUniqueIdentifier();
				failedDownloads.remove(parameterId);
			}
		}
		}
		// delete from running downloads, download no longer running
		synchronized (runningDownloads) {
			// Removed before draining the queue so the freed slot can be used.
			runningDownloads.remove(result.getParams().getUniqueIdentifier());
		}
		handleNonImportantDownloads();
		
		if (CommunicationEvent.isUsable(result.getResultEvent())) {
			// Results served from the memory cache are not written back.
			if (result.getResultEvent().isFromMemoryCache() == false) {
				for(KwCache currentCache:caches) {
					currentCache.cacheData(result);
				}
			}
		}
		// notify listener
		notifyFetchDataListener(result, result.getParams());
	}

	

	/**
	 * Downloads data specified by the parameters and synchronically handles it<br>
	 * Be careful when using this as not intendet
	 * 
	 * @param params
	 * @return
	 */
	protected DownloadResult downloadData(DownloadParameters params) {
		// Downloads on the calling thread.
		return downloaderFactory.getDownloader(params).downloadData(params);
	}

	/**
	 * Gets the data from the memory cache<br>
	 * Synchronically!
	 * 
	 * @param params
	 * @return
	 */
	protected DownloadResult getFromMemoryCache(DownloadParameters params) {
		if (memoryCache == null || params == null) {
			return null;
		}
		return memoryCache.getFromCache(params);
	}

	

	/**
	 * Re-entered through fetchData, whose handleDownloadTask calls this again. The monitor is
	 * reentrant, so the same thread does not block.
	 */
	protected void handleNonImportantDownloads() {
		synchronized (nonImportantDownloads) {
			
			while (nonImportantDownloads.isEmpty() == false && 
					(runningDownloads.size() <= MAX_SIMUL_DOWNLOADS)) {
				fetchData(nonImportantDownloads.removeLast());
			}
		}
	}

	/**
	 * Actually used to handle the result of the download task in the end<br>
	 * If downloaded synchronically -> don't use this, just an internal task
	 * 
	 * @param downloadParams
	 * @param downloadResults
	 */
	private void cleanUpAfterDownload(DownloadParameters downloadParams, DownloadResult downloadResults) {
		// A cache hit removes the running entry and notifies the listener without dataRetrieved
		// and its failure bookkeeping. A miss, or a hit without a result event, starts the network
		// task and keeps the running entry until dataRetrieved.
		CommunicationEvent communicationEvent = downloadResults!=null?downloadResults.getResultEvent() : null;

		// Exists data in cache
		if (downloadResults == null || communicationEvent == null) {
			DebugingUtils.d(getClass().getSimpleName(), "Could not get from Caches " + downloadParams.getUrl());
			startDownloadingData(downloadParams);
		} else {
			synchronized (runningDownloads) {
				runningDownloads.remove(downloadResults.getParams().getUniqueIdentifier());
			}
			notifyFetchDataListener(downloadResults, downloadParams);
			if (CommunicationEvent.isUsable(downloadResults.getResultEvent())) {
				// Hits from non-memory caches are written to every cache, including the one they
				// came from.
				if (communicationEvent.isFromMemoryCache() == false) {
					for(KwCache currentCache:caches) {
						currentCache.cacheData(downloadResults);
					}
				}
			}
		}
	}

	/**
	 * Downloads the data in the background<br>
	 * and hands the result back to this {@link DataFetcher}
	 */
	public final class GetDataTask extends AsyncTask<DownloadParameters, Integer, DownloadResult> {
		@Override
		protected DownloadResult doInBackground(DownloadParameters... params) {
			// An empty call yields null, which dataRetrieved handles as a lost result.
			if (params.length < 1) {
				return null;
			}
			DownloadParameters downloadParams = params[0];
			

			DownloadResult result = downloadData(downloadParams);
			// Parsing stays on the background thread; onPostExecute runs on the main thread.
			return handleResultStream(result);
		}

		@Override
		protected void onPostExecute(DownloadResult result) {
			dataRetrieved(result);
		}
	}
	
	/**
	 * Fans one result out to every listener merged into a download. Once finished, listeners added
	 * later are answered directly with the stored result.
	 */
	private class JoinFetchDataListener implements FetchDataFinishedListener {
		private boolean finished;
		private CommunicationEvent result;
		private List<String> requestIds = new ArrayList<String>();
		private LinkedList<FetchDataFinishedListener> listeners = new LinkedList<FetchDataFinishedListener>();
		
		/**
		 * The first listener may be null; null entries are skipped when notifying.
		 */
		public JoinFetchDataListener(FetchDataFinishedListener listener) {
			listeners.add(listener);
		}
		
		/**
		 * It is sure that from that time on, the finished listener will be notified
		 * 
		 * @param theRequestIds
		 * @param listener
		 */
		public void addListener(List<String> theRequestIds,FetchDataFinishedListener listener) {
			synchronized (listeners) {
				// either notify directly or save in list
				if (finished) {
					if (listener != null) {
						// theRequestIds must not be empty here, or get(0) throws.
						listener.onFetchDataFinished(theRequestIds.get(0),result);
					}
				} else {
					// A null listener is kept as a placeholder so later listeners stay paired with their ids.
					requestIds.addAll(theRequestIds);
					listeners.add(listener);
				}
			}
		}

		/**
		 * Pairs the i-th listener with the i-th id, so the list needs at least as many ids as
		 * there are listeners. This overload does not mark the listener finished.
		 */
		public void onFetchDataFinished(List<String> theRequestIds, CommunicationEvent result) {
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					if (listeners.get(i) != null) {
						listeners.get(i).onFetchDataFinished(theRequestIds.get(i), result);
					}
				}
			}
		}

		@Override
		public void onFetchDataFinished(String requestId, CommunicationEvent res) {
			synchronized (listeners) {
				// Iterates over a copy so a listener added from inside a callback on the same
				// thread does not break iteration.
				ArrayList<FetchDataFinishedListener> listenerCopy = new ArrayList<FetchDataFinishedListener>();
				listenerCopy.addAll(listeners);
				for (FetchDataFinishedListener listener: listenerCopy) {
					if (listener != null) {
						listener.onFetchDataFinished(requestId, res);
					}
					
				}
				// Set after notifying so later addListener calls are answered directly.
				this.finished = true;
				this.result = res;
			}
		}

	}

}
