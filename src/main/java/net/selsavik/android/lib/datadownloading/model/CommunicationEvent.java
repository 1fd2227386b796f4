/*
 * Carries the outcome of one download or cache lookup: a status code, the parsed result object, an
 * optional error cause and the response headers. The status starts at CLIENT_ERROR, so an event
 * counts as failed until some step sets a success or cache status. isUsable then accepts only 200,
 * 304 or -20 with a non-null result, and a KwModel result must also pass its own sanitize check.
 */
package net.selsavik.android.lib.datadownloading.model;

import java.util.HashMap;

import org.apache.http.Header;

public class CommunicationEvent {

    public final static int CLIENT_ERROR = 499;
    public final static int CLIENT_NOT_ACCEPTABLE = 406;
    /**
     * A negative value, so it can't clash with any HTTP status code.
     */
    public final static int FILE_CACHED = -20;
    // Status is 304 (similar to http)
    public final static int MEMORY_CACHED = 304;
    public final static int STATUS_OK = 200;
    public final static int HTTP_REDIRECT = 307;

    /**
     * Only the status is set and the result stays null, so isUsable returns false for this event
     * even with a cache status.
     */
    public static CommunicationEvent createEmptyCachedResult(final int status) {
        CommunicationEvent e = new CommunicationEvent();
        e.setStatus(status);
        return e;
    }

    public static CommunicationEvent createErrorEvent() {
        CommunicationEvent ev = new CommunicationEvent();
        ev.setResult(null);
        ev.setStatus(CLIENT_ERROR);
        return ev;
    }

    /**
     * Example: status 304 with a KwModel whose sanitize returns false gives false, because
     * KwModel.sanitize maps that model to null.
     */
    public static boolean isUsable(final CommunicationEvent event) {
        if (event == null) {
            return false;
        }
        int status = event.getStatus();
        if (status == CommunicationEvent.STATUS_OK || status == CommunicationEvent.MEMORY_CACHED
                || status == CommunicationEvent.FILE_CACHED) {
            Object result = event.getResult();
            Object res;
            if (result instanceof KwModel) {
                res = KwModel.sanitize(result);
            } else {
                res = result;
            }
            return res != null;
        }
        return false;
    }

    /**
     * Adds a type check, so a usable event holding a result of another class is rejected.
     */
    public static boolean isUsable(final CommunicationEvent event, final Class<? extends Object> clazz) {
        return isUsable(event) && clazz.isInstance(event.getResult());
    }

    private Throwable errorCause;
    private Object result;
    private HashMap<String, String> responseHeaders = new HashMap<String, String>();

    /**
     * This default means a fresh event reports failure until a later step sets its status.
     */
    private int status = CLIENT_ERROR;

    public CommunicationEvent() {
        super();
    }

    public Throwable getErrorCause() {
        return errorCause;
    }

    public Object getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public boolean isFromMemoryCache() {
        return status == MEMORY_CACHED;
    }

    public boolean isFromFileCache() {
        return status == FILE_CACHED;
    }

    public HashMap<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setErrorCause(final Throwable errorCause) {
        this.errorCause = errorCause;
    }

    public void setResult(final Object result) {
        this.result = result;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    /**
     * A null array keeps the current headers. Names are used exactly as given, and a name that
     * appears twice keeps its last value.
     */
    public void setResponseHeaders(final Header[] headers) {
        if (headers == null) {
            return;
        }
        for (Header header : headers) {
            responseHeaders.put(header.getName(), header.getValue());
        }
    }

    /**
     * Replaces the map itself, so later Header[] calls write into the map passed here.
     */
    public void setResponseHeaders(final HashMap<String, String> headers) {
        this.responseHeaders = headers;
    }
}
