/*
 * Holds the working state of one download as it passes from the network step to the parsers. That
 * state is the request parameters, the connection and response, the body stream, the content
 * encoding and the CommunicationEvent that parsers fill in. It also keeps a retry back-off and the
 * time before which no retry should be made.
 */
package net.selsavik.android.lib.datadownloading.model;

import java.io.InputStream;
import java.net.HttpURLConnection;

import net.selsavik.android.lib.datadownloading.DownloadParameters;

import org.apache.http.HttpResponse;

public class DownloadResult {
    /**
     * Two minutes, in milliseconds.
     */
    private static final int BACKOFF_DEFAULT = 120000;

    private long backOff = BACKOFF_DEFAULT;
    private HttpURLConnection connection;
    private InputStream dataInputStream;
    /**
     * Stays 0 until setBackOff is called; the default back-off alone does not set it.
     */
    private long earliestRetry;
    private DownloadParameters params;
    private HttpResponse response;
    /**
     * Created up front so parsers can write the result and status without a null check.
     */
    private CommunicationEvent resultEvent = new CommunicationEvent();
    private String contentEncoding;

    public DownloadResult(final DownloadParameters parameters) {
        params = parameters;
    }

    /**
     * Copy constructor
     * 
     * @param from Reference to other object to copy
     */
    public DownloadResult(final DownloadResult from) {
        // Every field except params is a shared reference, so the copy and the source use the same
        // stream, connection and result event. Reading the stream or changing the event through
        // one is seen by the other.
        backOff = from.backOff;
        connection = from.connection;
        dataInputStream = from.dataInputStream;
        earliestRetry = from.earliestRetry;
        // The only field rebuilt, through the DownloadParameters constructor that takes the
        // source's params.
        params = new DownloadParameters(from.params);
        response = from.response;
        resultEvent = from.resultEvent;
        contentEncoding = from.contentEncoding;
    }

    public long getBackOff() {
        return backOff;
    }

    public void setBackOff(final long backOff) {
        // Example: a back-off of 120000 set at time t gives an earliest retry of t + 120000 ms.
        earliestRetry = System.currentTimeMillis() + backOff;
        this.backOff = backOff;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public void setConnection(final HttpURLConnection connection) {
        this.connection = connection;
    }

    public InputStream getDataInputStream() {
        return dataInputStream;
    }

    public void setDataInputStream(final InputStream dataInputStream) {
        this.dataInputStream = dataInputStream;
    }

    public long getEarliestRetry() {
        return earliestRetry;
    }

    public DownloadParameters getParams() {
        return params;
    }

    public void setParams(final DownloadParameters params) {
        this.params = params;
    }

    public HttpResponse getResponse() {
        return response;
    }

    public void setResponse(final HttpResponse response) {
        this.response = response;
    }

    public CommunicationEvent getResultEvent() {
        return resultEvent;
    }

    public void setResultEvent(final CommunicationEvent resultEvent) {
        this.resultEvent = resultEvent;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public void setContentEncoding(final String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }
}
