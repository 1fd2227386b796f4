/*
 * Holds a parameter builder and a WebService and turns a configured request into one fetch call.
 * Subclasses choose the method in toParams and the response type in getTargetClass, and may extend
 * build to add parameters. fetch then adds cache and failure flags to the result and hands it to
 * the web service.
 */
package de.meldalio.fuelcompanion.request;

import de.meldalio.fuelcompanion.remoting.DataRequestCallback;
import de.meldalio.fuelcompanion.remoting.WebService;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchDataFinishedListener;

public abstract class Request {
    private final DownloadParameters.Builder builder;
    /**
     * Zero unless setCacheInterval is called; it is sent as the memory cache interval only when
     * the cache is in use.
     */
    private long cacheInterval;
    boolean useCache = true;
    boolean ignoreFailedDownloads = true;
    boolean forceRefresh = false;
    private WebService webService;

    public Request(DownloadParameters.Builder builder, WebService webService) {
        this.builder = builder;
        this.webService = webService;
    }

    public Request skipCache() {
        useCache = false;
        return this;
    }

    public Request ignoreFailedDownloads() {
        this.ignoreFailedDownloads = true;
        return this;
    }

    public Request forceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        return this;
    }

    protected DownloadParameters.Builder build(FetchDataFinishedListener listener) {
        return builder
                .setListener(listener)
                .setTargetClass(getTargetClass());
    }

    public <T> void fetch(DataRequestCallback<T> callback) {
        // No listener is passed here; the result reaches the caller through the callback instead.
        DownloadParameters params = toParams(null);

        if (forceRefresh || ignoreFailedDownloads) {
            params.addParameter("ignoreFailedDownloads", true);
        }

        // Either condition bypasses the cache by sending interval 0 plus the force flag. Otherwise
        // the stored interval is sent, so with the defaults, setCacheInterval(60000) sends 60000.
        if (forceRefresh || !useCache) {
            params.addParameter("Memory Cache Interval", 0L);
            params.addParameter("FORCE_REFRESH", true);
        } else {
            params.addParameter("Memory Cache Interval", cacheInterval);
        }
        webService.fetch(params, callback, (Class<T>) getTargetClass());
    }

    public abstract DownloadParameters toParams(FetchDataFinishedListener listener);

    public abstract Class<?> getTargetClass();

    public String getRequestId() {
        return builder.getRequestId();
    }

    public Request setCacheInterval(long cacheInterval) {
        this.cacheInterval = cacheInterval;
        return this;
    }
}
