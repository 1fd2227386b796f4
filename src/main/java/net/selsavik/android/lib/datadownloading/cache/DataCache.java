/*
 * Keeps recent successful download results in memory, keyed by the unique identifier from their
 * download parameters, so a repeated request can be answered without the network. cacheData stores
 * a copy of the result event only when the status is 200 or -20, the identifier is not empty and
 * the parameters do not flag an image. getFromCache returns a fresh DownloadResult with status 304
 * if the stored entry is not older than the allowed age. An entry that is too old is removed when
 * it is looked up.
 */
package net.selsavik.android.lib.datadownloading.cache;

import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;

import com.selsavik.androidstdlib.utils.StringUtils;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

public class DataCache implements KwCache {
    /**
     * Parameter key whose value, read in getFromCache, replaces the 30000 ms default maximum age;
     * the value must be a Long.
     */
    public static final String MEMORY_CACHE_INTERVAL_KEY = "Memory Cache Interval";

    /**
     * Entry capacity used by the no-argument constructor.
     */
    private static final int STANDARD_SIZE = 50;

    private LruCache<String, CachedContent> cachedContent;
    /**
     * Maximum number of entries; LruCache's default sizeOf counts each entry as 1.
     */
    private int count;

    /**
     * Pairs a stored event with the time it was cached, and getUpToDateChacheItem measures age
     * from that time.
     */
    private static class CachedContent {
        private long creationTime = System.currentTimeMillis();
        private CommunicationEvent cachedObject;

        private CachedContent(CommunicationEvent cachedObject) {
            this.cachedObject = cachedObject;
        }

        private long getCreationTime() {
            return creationTime;
        }
    }

    /**
     * Called from the constructor, so an override runs before a subclass's own fields are
     * initialised.
     */
    protected void createBackingCache() {
        cachedContent = new LruCache<>(count);
    }

    @SuppressWarnings("unused")
    public DataCache() {
        this(STANDARD_SIZE);
    }

    /**
     * The count must be positive, because LruCache rejects a maximum size of zero or less.
     */
    public DataCache(int count) {
        this.count = count;
        createBackingCache();
    }

    @Override
    public void cacheData(DownloadResult result) {
        // Null results and results without an event are ignored without error.
        if (result == null) {
            return;
        }

        CommunicationEvent resultEvent = result.getResultEvent();
        if (resultEvent == null) {
            return;
        }

        String uniqueIdentifier = result.getParams().getUniqueIdentifier();
        int status = resultEvent.getStatus();

        // Only status 200 or -20 is cached, so a 404 result is skipped; an empty identifier cannot
        // serve as a key.
        if (!(status == 200 || status == -20) || StringUtils.isEmpty(uniqueIdentifier))
        {
            return;
        }

        Object parameter = result.getParams().getParameter("is image"); // NON-NLS
        // A value stored under this flag is cast to Boolean, so it must be one.
        if (parameter != null && (Boolean) parameter) {
            return;
        }

        // A new put under an existing key replaces the entry and restarts its age.
        CommunicationEvent event = copy(resultEvent);
        cachedContent.put(uniqueIdentifier, new CachedContent(event));
    }

    @Override
    public void clear() {
        cachedContent.evictAll();
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public DownloadResult getFromCache(DownloadParameters parameters) {
        // Example with the default age: an entry cached at t=1000 and looked up at t=40000 is
        // 39000 ms old, more than 30000, so it is removed and null is returned.
        Object parameter = parameters.getParameter(MEMORY_CACHE_INTERVAL_KEY);
        // CHECKSTYLE:OFF
        long maxAgeMillis = parameter != null ? (long) parameter : 30000L;
        // CHECKSTYLE:ON
        CommunicationEvent upToDateChacheItem = getUpToDateChacheItem(parameters.getUniqueIdentifier(),
                maxAgeMillis);

        // On a hit the result is built around the caller's parameters, not the ones used when the
        // data was stored.
        return upToDateChacheItem != null ? copy(parameters, upToDateChacheItem) : null;
    }

    @NonNull
    private DownloadResult copy(DownloadParameters parameters, CommunicationEvent event) {
        CommunicationEvent copiedEvent = copy(event);
        DownloadResult result = new DownloadResult(parameters);
        result.setResultEvent(copiedEvent);

        return result;
    }

    @NonNull
    private CommunicationEvent copy(CommunicationEvent event) {
        CommunicationEvent copiedEvent = new CommunicationEvent();
        // Status 304 marks the event as served from the cache. The result and header objects from
        // the source event are passed along through their getters.
        copiedEvent.setStatus(304);
        copiedEvent.setResult(event.getResult());
        copiedEvent.setResponseHeaders(event.getResponseHeaders());
        return copiedEvent;
    }

    private CommunicationEvent getUpToDateChacheItem(String uniqueIdentifier, long maxAgeMillis) {
        // LruCache.get also marks the entry as most recently used, which delays its eviction.
        CachedContent content = cachedContent.get(uniqueIdentifier);
        if (content == null) {
            return null;
        }

        // The check uses a strict greater-than, so an entry exactly maxAgeMillis old still counts
        // as valid.
        if (System.currentTimeMillis() - content.getCreationTime() > maxAgeMillis) {
            cachedContent.remove(uniqueIdentifier);
            return null;
        }

        CommunicationEvent event = content.cachedObject;
        if (event == null) {
            cachedContent.remove(uniqueIdentifier);
            return null;
        }

        return event;
    }

}
