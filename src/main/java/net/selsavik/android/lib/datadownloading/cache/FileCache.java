package net.selsavik.android.lib.datadownloading.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.jakewharton.DiskLruCache;
import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;
import com.selsavik.androidstdlib.utils.Task;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.KwDataParser;
import net.selsavik.android.lib.datadownloading.utils.NetworkStatus;
import net.selsavik.android.lib.datadownloading.utils.file.StreamUtils;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Disk cache with two DiskLruCache stores: an internal one under the app cache directory and an
 * optional external one with five times the size. Every key holds two files: DATA_FILE_INDEX for
 * the payload and INFO_FILE_INDEX for a serialized HashMap of selected response headers.
 */
public class FileCache implements KwCache {

    /**
     * Last Modified
     */
    private static final String LAST_MODIFIED = "Last-Modified";
    /**
     * Etag
     */
    private static final String ETAG = "Etag";

    /**
     * Date
     */
    private static final String DATE = "Date";

    private static final String COULD_NOT_PARSE_DATE = "Could not parse date";

    private static final String KW_FILECACHE_PATH = "/kw_filecache/";

    public static final String EXTERNAL = "external";

    private static final String NO_FILE_CACHE_AVAILABLE = "No file cache available";

    private static final String IO_PROBLEM = "IO Problem";

    private static final String COULD_NOT_CREATE_FILE_CACHE = "Could not create File cache";

    private static final int EXTERNAL_SIZE_MULTIPLICATOR = 5;

    private long cacheSize;

    private DiskLruCache externalCache;
    private DiskLruCache backingCache;


    public static final int TWENTY_MEG_FILE_CACHE = 20 * 1024 * 1024;


    private static final int FULL_QUALITY = 100;

    private SimpleDateFormat format;

    private boolean shouldUseExternal;

    /**
     * Each cache entry holds two files: the data file and the info file with the headers
     */
    public static final int DATA_FILE_INDEX = 0;
    public static final String FORCE_REFRESH = "FORCE_REFRESH";
    private static final int INFO_FILE_INDEX = 1;

    public static final String CONTENT_TYPE = "Content-Type";
    /**
     * Images will be reloaded after 30 days
     */
    private static final int IMAGE_RELOAD_DELAY_IN_DAYS = 30;

    /**
     * One lock per distinct key that is ever written. Entries are added and never removed.
     */
    HashMap<String, ReentrantLock> mDiskCacheEditLocks = new HashMap<>();


    /**
     * Both stores are opened on a background task, so the fields can still be null right after
     * construction. getCachedFileStream, getFromCache and the write methods call checkCache first,
     * which opens them synchronously if needed.
     */
    public FileCache(final Context context, final long cacheSize, boolean shouldUseExternal) {
        this.shouldUseExternal = shouldUseExternal;
        // Locale.ENGLISH keeps day and month names parseable whatever the device locale is.
        // SimpleDateFormat is not thread-safe, which is why getExpiresDate and
        // loadHeadersFromInfoFile parse inside synchronized (format).
        format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        this.cacheSize = cacheSize;
        new Task() {

            @Override
            protected Void doInBackground(final Void... params) {
                createFileCache(context, false);
                createFileCache(context, true);
                return null;
            }
        }.execute();
    }


    @SuppressWarnings("unchecked")
    private static CommunicationEvent getFromFileCache(final DownloadParameters params, final DiskLruCache.Snapshot entry) {
        // Try to load the data from the cache
        final InputStream stream = entry.getInputStream(DATA_FILE_INDEX);
        // First, try to parse the stream with the data fetcher
        DownloadResult result = new DownloadResult(params);

        result.getResultEvent().setStatus(-20);
        DataFetcher fetcher = (DataFetcher) params.getParameter("data fetcher");
        if (fetcher != null) {
            result = fetcher.handleResultStream(result);
            result.setDataInputStream(stream);
        } else {
            // Otherwise, try to parse it with the standard "kw" parser
            result = KwDataParser.ParserUtils.parseObjectFromStream(result);
            result.setDataInputStream(stream);
        }
        IOUtils.closeQuietly(stream);
        return result.getResultEvent();
    }

    /**
     * Get all the headers
     *
     * @param result
     *            with the request result
     * @return headers
     */
    private static HashMap<String, String> getHeaders(final DownloadResult result) {
        // Only Date, Etag, Last-Modified and Content-Type are kept. An HttpURLConnection is
        // preferred over an HttpResponse, and with neither the map is empty.
        final HashMap<String, String> headers = new HashMap<String, String>();

        final HttpURLConnection connection = result.getConnection();
        if (connection != null) {
            getHeadersFromConnection(headers, connection);
        } else {
            final HttpResponse response = result.getResponse();
            if (response != null) {
                getHeadersFromResponse(headers, response);
            }
        }
        return headers;
    }

    /**
     * Get headers from http connection
     *
     * @param headers
     *            map with headers
     * @param connection
     *            with http
     */
    private static void getHeadersFromConnection(final HashMap<String, String> headers, final HttpURLConnection connection) {
        String date = connection.getHeaderField(DATE);
        if (date != null) {
            headers.put(DATE, date);
        }
        String etag = connection.getHeaderField(ETAG);
        if (etag != null) {
            headers.put(ETAG, etag);
        }
        String lastModified = connection.getHeaderField(LAST_MODIFIED);
        if (lastModified != null) {
            headers.put(LAST_MODIFIED, lastModified);
        }
        String contentType = connection.getHeaderField(CONTENT_TYPE);
        if (contentType != null) {
            headers.put(CONTENT_TYPE, contentType);
        }
    }

    /**
     * Get headers from {@link HttpResponse}
     *
     * @param headers
     *            map with headers
     * @param response
     *            with headers
     */
    private static void getHeadersFromResponse(final HashMap<String, String> headers, final HttpResponse response) {
        final Header date = response.getFirstHeader(DATE);
        if (date != null) {
            headers.put(DATE, date.getValue());
        }
        final Header etag = response.getFirstHeader(ETAG);
        if (etag != null) {
            headers.put(ETAG, etag.getValue());
        }
        final Header lastModified = response.getFirstHeader(LAST_MODIFIED);
        if (lastModified != null) {
            headers.put(LAST_MODIFIED, lastModified.getValue());
        }
        final Header contentType = response.getFirstHeader(CONTENT_TYPE);
        if (contentType != null) {
            headers.put(CONTENT_TYPE, contentType.getValue());
        }
    }

    /**
     * Whether the local data should be used: always when there is no network connection, otherwise
     * depending on the image age or the expiration date
     *
     * @param parameters
     *            for the call
     *
     * @param expirationDate
     *            of the cached data
     * @return true, if the data should be loaded
     */
    private static boolean shouldLoadLocalData(final DownloadParameters parameters, final Date expirationDate) {
        // If there is no connection, just load the data
        if (!NetworkStatus.hasDataConnection(parameters.getContext())) {
            // Without a connection, cached data is used regardless of its age.
            return true;
        }
        // For an image, we have to "inject" an expiration date
        Object isImageObject = parameters.getParameter("is image");
        // "is image", if present, must be a Boolean, or the cast throws.
        boolean isImage = false;
        if (isImageObject != null) {
            isImage = (Boolean) isImageObject;
        }
        if (isImage) {
            // Get the date of the image load
            Object dateObject = parameters.getParameter(DATE);
            // This is the Date object that loadHeadersFromInfoFile parsed from the stored headers,
            // which is the local write time.
            if (dateObject != null) {
                // Should probably not load images older than 30 day...
                // Get ONLY the date
                final Date creationDate = (Date) dateObject;
                // Create a calendar object
                Calendar cal = Calendar.getInstance();
                // An image written on day D is used until D + 30 days. After that this returns
                // false, so it is downloaded again.
                cal.setTime(creationDate);
                // Add 30 days
                cal.add(Calendar.DAY_OF_YEAR, IMAGE_RELOAD_DELAY_IN_DAYS);
                // Create new calendar for current date and...
                final Calendar today = Calendar.getInstance();
                // ...check, if the 30 days are still in the future
                if (cal.after(today)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // If there is no creation date for an image, we just return true....
                return true;
            }
        }
        // A non-image without a parseable Date header is not served from disk while online.
        if (expirationDate == null) {
            return false;
        }
        if (expirationDate.after(new Date())) {
            return true;
        }
        return false;
    }

    /**
     * Static synchronized, so header writes are serialized across all FileCache instances. An
     * IOException is only logged, and the caller goes on to commit.
     */
    private static synchronized void writeHeaders(final HashMap<String, String> headers, final DiskLruCache.Editor diskEditor) {
        // Write down all headers as an object stream.
        ObjectOutputStream objectStream = null;
        try {
            OutputStream outputStream = diskEditor.newOutputStream(INFO_FILE_INDEX);
            objectStream = new ObjectOutputStream(outputStream);
            objectStream.writeObject(headers);
            objectStream.flush();
        } catch (final IOException exc) {
            DebugingUtils.debug(FileCache.class.getSimpleName(), "IOException", exc);
        } finally {
            IOUtils.closeQuietly(objectStream);
        }
    }

    public void close() {
        try {
            // externalCache is closed only if closing backingCache did not throw.
            backingCache.close();
            if (externalCache != null) {
                externalCache.close();
            }
        } catch (IOException ex) {
            DebugingUtils.debug(getClass().getSimpleName(), "Could not close cache", ex);
        }
    }

    /**
     * Get the cached files
     *
     * @param parameters
     *            with the cache file name
     * @return stream if the data
     */
    public DiskLruCache.Snapshot getCachedFileStream(final DownloadParameters parameters) {
        checkCache(parameters);
        DiskLruCache cache = getCache(parameters);
        if (cache == null) {
            DebugingUtils.e(getClass().getSimpleName(), NO_FILE_CACHE_AVAILABLE);
            return null;
        }
        String key = parameters.getUniqueIdentifier();
        DiskLruCache.Snapshot entry = null;
        try {
            // The caller owns the returned snapshot and must close it.
            entry = cache.get(key);
        } catch (IOException e) {
            DebugingUtils.debug(getClass().getSimpleName(), IO_PROBLEM, e);
            return null;
        }
        return entry;
    }

    @Override
    public DownloadResult getFromCache(final DownloadParameters parameters) {
        // A true FORCE_REFRESH skips the disk entirely, and no conditional request headers are
        // added.
        Object forceRefreshObject = parameters.getParameter(FORCE_REFRESH);
        if ((forceRefreshObject != null) && (forceRefreshObject instanceof Boolean)) {
            Boolean forceRefresh = (Boolean) forceRefreshObject;
            if (forceRefresh) {
                return null;
            }
        }
        checkCache(parameters);
        DiskLruCache cache = getCache(parameters);
        if (cache == null) {
            DebugingUtils.e(getClass().getSimpleName(), NO_FILE_CACHE_AVAILABLE);
            return null;
        }

        // Get the entry from the disk lru cache.
        DiskLruCache.Snapshot entry = null;
        try {
            // An IOException is treated as a cache miss.
            entry = cache.get(parameters.getUniqueIdentifier());
        } catch (IOException e) {
            DebugingUtils.debug(getClass().getSimpleName(), IO_PROBLEM, e);
        }
        if (entry == null) {
            return null;
        }
        // Get the headers from the info file
        final HashMap<String, String> headers = loadHeadersFromInfoFile(parameters, entry);
        // When the data should not be loaded from the cache, return "nothing"
        if (!shouldLoadFromCache(parameters, headers)) {
            // shouldLoadFromCache may already have removed the entry from disk. The snapshot is
            // still closed on every return path.
            entry.close();
            return null;
        }
        final String contentType = headers.get(CONTENT_TYPE);
        if (StringUtils.isNotEmpty(contentType)) {
            parameters.addParameter(CONTENT_TYPE, contentType);
        }
        // Get the etag usage info, if any
        final Boolean useEtagObject = (Boolean) parameters.getParameter("use_etag");
        // Get the memory cache interval (timeout) - no timeout, if nothing is set
        final Object memoryCacheIntervalObject = parameters.getParameter("Memory Cache Interval");
        // With zero, the entry expires at exactly its stored Date. Example: Date 12:00:00 with an
        // interval of 60000 gives an expiry of 12:01:00.
        long memoryCacheInterval = 0;
        if (memoryCacheIntervalObject != null) {
            memoryCacheInterval = (Long) memoryCacheIntervalObject;
        }
        // Get the date, if any
        final Date expirationDate = getExpiresDate(headers, memoryCacheInterval);
        // Determine, if the data should be loaded from the cache
        if (((useEtagObject != null) && useEtagObject) || shouldLoadLocalData(parameters, expirationDate)) {
            // Load it from the file cache
            final CommunicationEvent event = getFromFileCache(parameters, entry);
            // Reached when use_etag is true or shouldLoadLocalData agrees. The data is already
            // fully parsed at this point.
            final Object data = event.getResult();
            // If no data, let the download fail
            if (data == null) {
                // An entry that does not parse to a result counts as a miss, so the download goes
                // ahead.
                entry.close();
                return null;
            }
            // We have data, construct a result
            final CommunicationEvent cachedEvent = new CommunicationEvent();
            cachedEvent.setStatus(-20);
            cachedEvent.setResult(data);
            // The stored headers, not live ones, are returned with the cached result.
            cachedEvent.setResponseHeaders(headers);
            // Construct the final download result
            DownloadResult result = new DownloadResult(parameters);
            result.setResultEvent(cachedEvent);
            entry.close();
            return result;
        }
        entry.close();
        return null;
    }

    /**
     * False when the external store was never opened (shouldUseExternal off) or has been closed.
     */
    public boolean isExternalCacheAvail() {
        if (externalCache != null) {
            return (externalCache != null) && !externalCache.isClosed();
        }

        return false;
    }

    @Override
    public void cacheData(final DownloadResult result) {
    }

    /**
     * Synchronized on the instance and also guarded by the per-key lock, the same lock that
     * writeResponseStream uses.
     */
    public synchronized void writeBitmap(final DownloadResult result, final Bitmap resultObject) {
        // Check, if there is data, which has to be cached
        if (resultObject == null) {
            return;
        }
        // Check, if there is a download result, which contains all the information
        // necessary to deal with the cache
        if (result == null) {
            return;
        }
        DownloadParameters params = result.getParams();
        checkCache(params);
        DiskLruCache cache = getCache(result);
        if (cache == null) {
            return;
        }
        // Put data into cache
        try {
            // Stored headers are read first to get the content type. With no existing entry the
            // map is empty, so no format matches and the data file is committed empty.
            String key = params.getUniqueIdentifier();
            // Get the headers from the info file
            final DiskLruCache.Snapshot entry = cache.get(key);
            final HashMap<String, String> headers = loadHeadersFromInfoFile(params, entry);
            if (entry != null) {
                entry.close();
            }
            ReentrantLock diskCacheEditLock = getLockForDiskCacheEdit(key);
            diskCacheEditLock.lock();

            try {
                // edit returns null while another edit of this key is open. The
                // IllegalStateException is not caught here; the lock is released in finally and
                // the exception reaches the caller.
                DiskLruCache.Editor diskEditor = cache.edit(key);
                if (diskEditor == null) {
                    DebugingUtils.e(getClass().getSimpleName(), "Argh no entry editor");
                    throw new IllegalStateException("no entry editor");
                }
                String contentType = headers.get(CONTENT_TYPE);
                OutputStream outputStream = diskEditor.newOutputStream(DATA_FILE_INDEX);
                // TODO: This is not very elegant
                if (("image/jpg".equals(contentType) || ("image/jpeg".equals(contentType)))) {
                    resultObject.compress(Bitmap.CompressFormat.JPEG, FULL_QUALITY, outputStream);
                } else if ("image/png".equals(contentType)) {
                    resultObject.compress(Bitmap.CompressFormat.PNG, FULL_QUALITY, outputStream);
                }
                // Date is overwritten with the local write time, so the image age check counts
                // from this write rather than from the server date.
                synchronized (format) {
                    headers.put(DATE, format.format(new Date()));
                }
                FileCache.writeHeaders(headers, diskEditor);
                result.getParams().addParameter(CONTENT_TYPE, contentType);
                // The data stream is closed before commit.
                IOUtils.closeQuietly(outputStream);
                diskEditor.commit();
            } catch (IOException e) {
                DebugingUtils.log(getClass().getSimpleName(), e.getMessage(), e);
            } finally {
                diskCacheEditLock.unlock();
            }
            // Flushing happens outside the per-key lock.
            cache.flush();
        } catch (IOException e) {
            DebugingUtils.log(getClass().getSimpleName(), "Can not save");
        }
    }


    /**
     * result must not be null. The input stream is consumed and closed here, so the caller cannot
     * read it again.
     */
    public synchronized void writeResponseStream(final DownloadResult result, final InputStream resultObject) {
        DownloadParameters params = result.getParams();
        checkCache(params);
        DiskLruCache cache = getCache(result);
        if (cache == null) {
            // If there is no cache available, we are ready
            result.getResultEvent().setStatus(499);
            return;
        }
        // When we have the data, get down to work
        String key = params.getUniqueIdentifier();
        ReentrantLock diskCacheEditLock = getLockForDiskCacheEdit(key);
        diskCacheEditLock.lock();
        // Pseudo-atomar write to the cache
        try {
            // Write the data to the cache
            DiskLruCache.Editor diskEditor = cache.edit(params.getUniqueIdentifier());
            if (diskEditor != null) {
                InputStream inStream = resultObject;
                OutputStream outStream = diskEditor.newOutputStream(DATA_FILE_INDEX);
                try {
                    StreamUtils.writeToStream(inStream, outStream);
                } catch (IOException e) {
                    IOUtils.closeQuietly(outStream);
                    diskEditor.abort();
                    throw e;
                } finally {
                    IOUtils.closeQuietly(inStream);
                    IOUtils.closeQuietly(outStream);
                }
                // At this point, the data has been written.
                // Save the headers needed as well
                final HashMap<String, String> headers = getHeaders(result);
                synchronized (format) {
                    headers.put(DATE, format.format(new Date()));
                }
                // Write down all headers as an object stream.
                FileCache.writeHeaders(headers, diskEditor);
                // The content type may be null when the response had no Content-Type header.
                result.getParams().addParameter(CONTENT_TYPE, headers.get(CONTENT_TYPE));
                try {
                    // An IllegalStateException from commit is logged here instead of propagating.
                    diskEditor.commit();
                    cache.flush();
                } catch (IllegalStateException e) {
                    DebugingUtils.e(getClass().getSimpleName(), "Could not complete write", e);
                }
            } else {
                // A null editor means another edit of this key is still open.
                DebugingUtils.e(getClass().getSimpleName(), "Argh no entry editor " + params.getUniqueIdentifier());
                result.getResultEvent().setStatus(499);
            }
        } catch (IOException e) {
            DebugingUtils.log(getClass().getSimpleName(), e.getMessage(), e);
        } finally {
            diskCacheEditLock.unlock();
        }
    }


    @Override
    public void clear() {

    }

    @Override
    public void onLowMemory() {

    }

    /**
     * Check the cache and recreate it if necessary
     *
     * @param parameters
     *            with the context
     */
    private void checkCache(final DownloadParameters parameters) {
        // Each store is reopened on its own. When external use is off, createFileCache returns
        // early, so externalCache stays null and is re-checked on every call.
        if ((backingCache == null) || backingCache.isClosed()) {
            createFileCache(parameters.getContext(), false);
        }
        if ((externalCache == null) || externalCache.isClosed()) {
            createFileCache(parameters.getContext(), true);
        }
    }

    /**
     * Creates a file cache
     *
     * @param context
     *            where the cache should be created
     * @param shouldUseExternal
     *            whether the external cache should be created
     */
    private synchronized void createFileCache(final Context context, boolean shouldUseExternal) {
        // The external store is created only if enabled in the constructor.
        if (shouldUseExternal) {
            if (!this.shouldUseExternal) {
                return;
            }
        }
        DiskLruCache current = shouldUseExternal ? externalCache : backingCache;
        if ((current != null) && !current.isClosed()) {
            return;
        }

        // The caches directory
        File cacheDir = context.getCacheDir();
        String cachePath;
        if (cacheDir == null) {
            DebugingUtils.debug(getClass().getSimpleName(), "No cache dir? ", new IllegalStateException("No Cache dir found"));
            return;
        } else {
            // The internal cache directory is required even for the external store. Without it,
            // neither store opens.
            cachePath = cacheDir.getAbsolutePath() + KW_FILECACHE_PATH;
        }
        long cacheSize = this.cacheSize;
        // Take external cache dir, if available
        if (shouldUseExternal) {
            File externalDir = context.getExternalCacheDir();
            // If no external directory is available, the internal path is used, still with the
            // multiplied size.
            if (externalDir != null) {
                cachePath = externalDir.getAbsolutePath() + KW_FILECACHE_PATH;
            }
            // Example: 20 MB (TWENTY_MEG_FILE_CACHE) gives an external store of 100 MB.
            cacheSize = this.cacheSize * EXTERNAL_SIZE_MULTIPLICATOR;
        }

        // Create the directory if it does not exist
        final File cache = new File(cachePath);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        // DiskLruCache discards existing entries when the app version differs from the one in its
        // journal, so each new versionCode starts with an empty cache. If the lookup fails, 0 is
        // used.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            DebugingUtils.debug(getClass().getSimpleName(), "Could not get App Version", e1);
        }

        try {
            if (shouldUseExternal) {
                // The value count of 2 must cover DATA_FILE_INDEX and INFO_FILE_INDEX.
                externalCache = DiskLruCache.open(cache, versionCode, 2 /* 2 entries per key: info and data */,
                        cacheSize);
            } else {
                backingCache = DiskLruCache.open(cache, versionCode, 2 /* 2 entries per key: info and data */, cacheSize);
            }
        } catch (IOException e) {
            // On failure the field keeps its previous value, and the next checkCache tries again.
            DebugingUtils.e(getClass().getSimpleName(), COULD_NOT_CREATE_FILE_CACHE, e);
        } catch (IllegalArgumentException e) {
            DebugingUtils.e(getClass().getSimpleName(), COULD_NOT_CREATE_FILE_CACHE, e);
        }
    }

    /**
     * Check, if the download is supposed to use the external cache - and if it exists
     *
     * @param parameters
     *            of the download
     * @return a disk lru cache
     */
    private DiskLruCache getCache(final DownloadParameters parameters) {
        // "external", if present, must be a Boolean. This falls back to backingCache, which may
        // itself be null.
        Object isUseExternalCache = parameters.getParameter(EXTERNAL);
        boolean shouldUseExternal = false;
        if (isUseExternalCache != null) {
            shouldUseExternal = (Boolean) isUseExternalCache;
        }

        if (shouldUseExternal && (externalCache != null)) {
            return externalCache;
        } else {
            return backingCache;
        }
    }

    /**
     * Get the cache for the download result
     *
     * @param result
     *            with the data
     * @return disk lru cache, if any
     */
    private DiskLruCache getCache(final DownloadResult result) {
        return getCache(result.getParams());
    }

    /**
     * Get expire date from the cache map
     *
     * @param headersMap
     *            with headers
     * @param interval
     *            as a memory cache interval
     * @return expires date
     */
    private Date getExpiresDate(final HashMap<String, String> headersMap, final long interval) {
        if (headersMap == null) {
            return null;
        }
        String date = headersMap.get(DATE);
        if (StringUtils.isEmpty(date)) {
            return null;
        }
        // Parse only with one thread at a time
        try {
            synchronized (format) {
                // Expiry is the stored Date plus the interval. Any parse failure yields null.
                long time = format.parse(date).getTime() + interval;
                return new Date(time);
            }
        } catch (Exception exc) {
            DebugingUtils.debug(getClass().getSimpleName(), COULD_NOT_PARSE_DATE, exc);
        }
        return null;
    }

    /**
     * Get {@link ReentrantLock} for disk cache edit
     *
     * @param key
     *            for cache
     * @return lock
     */
    private ReentrantLock getLockForDiskCacheEdit(final String key) {
        ReentrantLock diskCacheEditLock;
        // The same key always maps to the same lock object. The lock itself is acquired outside
        // this synchronized block.
        synchronized (mDiskCacheEditLocks) {
            diskCacheEditLock = mDiskCacheEditLocks.get(key);
            if (diskCacheEditLock == null) {
                diskCacheEditLock = new ReentrantLock();
                mDiskCacheEditLocks.put(key, diskCacheEditLock);
            }
        }
        return diskCacheEditLock;
    }

    /**
     * Loads the information file into headers. Can sometimes fail...
     *
     */
    @SuppressWarnings("unchecked")
    private HashMap<String, String> loadHeadersFromInfoFile(final DownloadParameters parameters, final DiskLruCache.Snapshot entry) {
        // Never returns null; any failure gives an empty map. As a side effect it adds
        // If-None-Match and If-Modified-Since to the request headers and a parsed DATE parameter,
        // so it must run before shouldLoadFromCache and shouldLoadLocalData.
        ObjectInputStream objectStream = null;
        InputStream inStream = null;
        if (entry != null) {
            inStream = entry.getInputStream(INFO_FILE_INDEX);
        } else {
            DebugingUtils.e(getClass().getSimpleName(), "Snapshot is null");
        }

        if (inStream == null) {
            return new HashMap<String, String>();
        }
        HashMap<String, String> oldHeaders = new HashMap<String, String>();
        try {
            // Create an ObjectInputStream
            try {
                objectStream = new ObjectInputStream(inStream);
            } catch (final StreamCorruptedException exc) {
                DebugingUtils.debug(getClass().getSimpleName(), "Stream Corrupted", exc);
                // The early returns skip those side effects, so no conditional headers are sent.
                return oldHeaders;
            } catch (final IOException exc) {
                DebugingUtils.debug(getClass().getSimpleName(), IO_PROBLEM, exc);
                return oldHeaders;
            }
            // Get the map object
            try {
                oldHeaders = (HashMap<String, String>) objectStream.readObject();
            } catch (final StreamCorruptedException exc) {
                DebugingUtils.debug(getClass().getSimpleName(), "Stream Corrupted", exc);
                return oldHeaders;
            } catch (final IOException exc) {
                DebugingUtils.debug(getClass().getSimpleName(), IO_PROBLEM, exc);
                return oldHeaders;
            } catch (final ClassNotFoundException exc) {
                DebugingUtils.debug(getClass().getSimpleName(), "Class not found", exc);
                return oldHeaders;
            }
        } finally {
            IOUtils.closeQuietly(objectStream);
        }
        final String etag = oldHeaders.get(ETAG);
        // If there is an etag, put it into the parameters
        final HashMap<String, String> headers = parameters.getHeaders();
        // If the parameters carry no header map, no conditional headers are added.
        if (headers != null) {
            if (StringUtils.isNotEmpty(etag)) {
                headers.put("If-None-Match", etag);
            }
            String lastModified = oldHeaders.get(LAST_MODIFIED);
            if (StringUtils.isNotEmpty(lastModified)) {
                headers.put("If-Modified-Since", lastModified);
            }
        }
        String date = oldHeaders.get(DATE);
        if (StringUtils.isNotEmpty(date)) {
            // Parse only with only one thread
            synchronized (format) {
                try {
                    java.util.Date expires = format.parse(date);
                    // The DATE parameter holds a Date object, which shouldLoadLocalData casts.
                    parameters.addParameter(DATE, expires);
                } catch (final Exception exc) {
                    DebugingUtils.debug(getClass().getSimpleName(), COULD_NOT_PARSE_DATE, exc);
                }
            }
        }

        return oldHeaders;
    }

    protected DiskLruCache getBackingCache() {
        return backingCache;
    }

    protected DiskLruCache getExternalCache() {
        return externalCache;
    }

    /**
     * No checkCache here, so the store from getCache may be null.
     */
    public void remove(final DownloadParameters params) {
        DiskLruCache cache = getCache(params);
        try {
            cache.remove(params.getUniqueIdentifier());
        } catch (IOException e) {
            DebugingUtils.e(getClass().getSimpleName(), "Could not remove entry", e);
        }
    }


    /**
     * Whether the data should be loaded from the cache, taking the given headers into account
     *
     * @param parameters
     *            for the downloader
     * @param headers
     *            from the cache
     * @return true, if the data should be loaded
     */
    private boolean shouldLoadFromCache(final DownloadParameters parameters, final HashMap<String, String> headers) {
        // Non-images are checked by age. Example: the default is 30000 ms; stored Date 12:00:00
        // with now 12:00:20 gives 20000 < 30000, so the entry loads. At 12:00:40 it is removed and
        // false is returned.
        Object isImageObject = parameters.getParameter("is image");
        if (isImageObject == null || !(Boolean) isImageObject) {
            Object cacheTimeout = parameters.getParameter("Memory Cache Interval");
            long cacheTimeoutInMilis = 30000; // Always cache for last half minute
            // Only a Long replaces the default here. getFromCache casts the same parameter
            // directly.
            if (cacheTimeout instanceof Long) {
                cacheTimeoutInMilis = (Long) cacheTimeout;
            }
            String dateString = headers.get("Date");
            if (dateString != null) {
                Date cacheDate = null;
                try {
                    synchronized (format) {
                        cacheDate = format.parse(dateString);
                    }
                    boolean load = System.currentTimeMillis() - cacheDate.getTime() < cacheTimeoutInMilis;
                    if (!load) {
                        remove(parameters);
                    }
                    return load;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // If there are no headers or if there is no etag, there is nothing to check here
        if ((headers == null) || headers.isEmpty() || (headers.get("Etag") == null)) {
            // Images, and non-images without a usable Date, load from disk when no Etag was
            // stored.
            return true;
        }
        // Check, if there even is an etag usage parameter
        Object useEtagObject = parameters.getParameter("use_etag");
        if (useEtagObject == null) {
            return true;
        }
        // If we use an etag anyway, but there is no etag in the parameters,
        // we assume that we can safely load from the cache
        String etag = ETagHelper.getETag(parameters, null);
        if (StringUtils.isEmpty(etag)) {
            return true;
        }
        // If we can check an etag  and the headers have an etag, we check the etag
        final boolean matchingRequests = etag.equals(headers.get("Etag"));
        DebugingUtils.d(getClass().getSimpleName(), "should load from cache => " + matchingRequests);
        return matchingRequests;
    }
}
