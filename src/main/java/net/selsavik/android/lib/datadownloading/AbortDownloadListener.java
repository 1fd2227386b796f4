package net.selsavik.android.lib.datadownloading;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Called when a running download is to be aborted.
 */
public interface AbortDownloadListener {

	void abortDownload(HttpUriRequest request);
}
