/*
 * Downloads data over HTTP through OkHttp's HttpURLConnection bridge. downloadData passes non-null
 * parameters to downloadFromWeb, which installs the platform HTTP response cache and then calls
 * doWebRequest to open, configure and send the request. doWebRequest sorts the answer by status: a
 * 200 body is streamed into the parameters' file cache, and a 304 is left to the cache. A 307 is
 * re-requested at its Location, and other statuses or I/O failures go through handleError, which
 * records the error on the result. One OkHttpClient is created lazily per downloader and reused
 * for every request.
 */
package net.selsavik.android.lib.datadownloading.downloader;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.KwDataParser;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class UrlConnectionDownloader implements Downloader {

	/**
	 * 10 * 1024 * 1024 bytes, the size limit passed to HttpResponseCache.install.
	 */
	private static final int CACHE_SIZE = 10485760;

	// Connecttimeout auf 30 Sekunden hochsetzen
	private static final int CONNECTION_TIMEOUT = 30000;

	private static final String COULD_NOT_DOWNLOAD = "Could not download ";

	private static final String COULD_NOT_SAVE_DATA_FOR = "Could not save data for ";

	private OkHttpClient client;

	/**
	 * The body comes from createPostEntity(null, null); both streams are closed after copying, so
	 * the request body is finished before connect() is called.
	 */
	static void writePostBody(final DownloadParameters params, final OutputStream outputStream) throws IOException {
		final HttpEntity entity = params.createPostEntity(null, null);
		final InputStream is = entity.getContent();
		IOUtils.copy(is, outputStream);
		IOUtils.closeQuietly(is);
		IOUtils.closeQuietly(outputStream);
	}

	/**
	 * Each map entry becomes a request property; setRequestProperty replaces any earlier value for
	 * the same key.
	 */
	private static void setHeaders(final HttpURLConnection connection, final Map<String, String> headers) {
		for (final String headerKey : headers.keySet()) {
			final String headerValue = headers.get(headerKey);
			connection.setRequestProperty(headerKey, headerValue);
		}
	}

	/**
	 * Does nothing when there is no connection or no error body. Otherwise it parses the error
	 * body into the result, then closes the stream and disconnects.
	 */
	private static void writeErrorMessage(final DownloadResult result, final HttpURLConnection connection) {
		if (connection == null) {
			return;
		}
		final InputStream errorInput = connection.getErrorStream();
		if (errorInput == null) {
			return;
		}
		result.setDataInputStream(errorInput);
		KwDataParser.ParserUtils.parseErrorObjectFromStream(result);
		IOUtils.closeQuietly(errorInput);
		connection.disconnect();
	}

	@Override
	public DownloadResult downloadData(final DownloadParameters params) {
		// A null parameter object yields null rather than a failed DownloadResult.
		if (params == null) {
			return null;
		}
		return downloadFromWeb(params);
	}

	private DownloadResult doWebRequest(final DownloadParameters params) throws MalformedURLException {
		final DownloadResult result = new DownloadResult(params);
		final OkHttpClient httpClient = this.getClient();
		HttpURLConnection connection = null;
		// Built outside the try, so a MalformedURLException is not handled here; downloadFromWeb
		// turns it into status 499.
		final URL url = new URL(params.getUrl());
		try {
			DebugingUtils.d(this.getClass().getSimpleName(), "url.openConnection: ");
			connection = new OkUrlFactory(httpClient).open(url);

			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod(params.getHttpMethodName());

			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(CONNECTION_TIMEOUT);

			final HashMap<String, String> headers = params.getHeaders();
			if (headers != null) {
				setHeaders(connection, headers);
			}

			connection.setUseCaches(true);

			// write the post data
			if (params.getMultiPartFormData() != null) {
				connection.setDoOutput(true);

				// write the post body
				final OutputStream outputStream = connection.getOutputStream();
				writePostBody(params, outputStream);
			}

			// Called only after any body has been written, because the output stream must be
			// filled before the request is sent.
			connection.connect();

			int status = connection.getResponseCode();
			CommunicationEvent resultEvent = result.getResultEvent();
			if (result.getResponse() != null) {
				final Header[] headers2  = result.getResponse().getAllHeaders();
				resultEvent.setResponseHeaders(headers2);

			}
			// HttpURLConnection returns -1 when the response is not valid HTTP; handleNoStatusCode
			// then treats it as 200.
			if (status == -1) {
				status = this.handleNoStatusCode(params, resultEvent);
			}

			final String contentType = connection.getHeaderField("Content-Type");
			// A 200 answer whose Content-Type contains text/html is treated as an error, not data;
			// in this branch the status is not stored on the result event.
			if (status == 200 && contentType != null && contentType.contains("text/html")) {
				this.handleError(result, connection, new IllegalStateException("Content-Type text/html not wanted here!"));
			} else {
				resultEvent.setStatus(status);
				// For 200 and 304 the open connection is attached to the result for the caller to
				// read. For other statuses handleBadStatusCode disconnects and returns the result
				// without a connection.
				switch (status) {
				case 200:
				case 304:
					break;
				case 307:
					return this.handleHttpRedirect(params, connection);
				default:
					return this.handleBadStatusCode(params, result, connection, status);
				}
			}

		} catch (final IOException e) {
			DebugingUtils.e(this.getClass().getSimpleName(),
			        "error while doWebRequest, exception: " + e.getCause() + ", e " + e.getClass().getSimpleName());
			// The connection is not stored on the result, so downloadFromWeb sees no connection
			// and returns this result as is.
			this.handleError(result, connection, e);
			if (connection != null) {
				connection.disconnect();
			}
			return result;
		}

		result.setConnection(connection);
		return result;

	}

	private DownloadResult downloadFromWeb(final DownloadParameters params) {
		DownloadResult result = null;
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		try {

			// Runs on every download; if the cache cannot be installed, the request still
			// proceeds.
			this.enableHttpResponseCache(params);

			result = this.doWebRequest(params);

			connection = result.getConnection();
			// A missing connection means doWebRequest already filled in the error details, so
			// there is nothing to read.
			if (connection == null) {
				return result;
			}

			final int status = result.getResultEvent().getStatus();
			switch (status) {
			case 200:
				// status ok, write the response into the file cache
				inputStream = connection.getInputStream();

				// An IOException raised while the body is written to the file cache is caught
				// below and reported as status 499.
				params.getFileCache().writeResponseStream(result, inputStream);
				break;
			case 304:
				// not modified, the cached result should be used
				DebugingUtils.d(this.getClass().getSimpleName(), "Should load cached result");
				break;
			default:
				break;
			}

		} catch (final MalformedURLException error) {
			DebugingUtils.e(this.getClass().getSimpleName(), COULD_NOT_DOWNLOAD + params.getUrl(), error);
			result = new DownloadResult(params);
			// 499 marks a local failure. A fresh result replaces any partial one, so earlier state
			// such as the connection is dropped.
			result.getResultEvent().setStatus(499);
			result.getResultEvent().setErrorCause(error);

		} catch (final IOException error) {
			DebugingUtils.e(this.getClass().getSimpleName(), COULD_NOT_SAVE_DATA_FOR + params.getUrl(), error);
			result = new DownloadResult(params);
			result.getResultEvent().setStatus(499);
			result.getResultEvent().setErrorCause(error);
		} catch (final IllegalStateException error) {
			DebugingUtils.debug(this.getClass().getSimpleName(), COULD_NOT_SAVE_DATA_FOR + params.getUrl(), error);
			result = new DownloadResult(params);
			result.getResultEvent().setStatus(499);
			result.getResultEvent().setErrorCause(error);
		} finally {

			// Runs on every exit, including the early return, so the connection and body stream
			// are always released.
			if (connection != null) {
				connection.disconnect();
			}

			if (inputStream != null) {
				IOUtils.closeQuietly(inputStream);
			}
		}

		return result;
	}

	private void enableHttpResponseCache(final DownloadParameters params) {
		try {
			final long httpCacheSize = CACHE_SIZE;
			final File httpCacheDir = new File(params.getContext().getCacheDir(), "http");
			// Looked up by reflection. Any failure, such as the class or method being absent, is
			// caught below and only logged.
			final Class<?> httpResponseCacheClass = Class.forName("android.net.http.HttpResponseCache");
			final Method install = httpResponseCacheClass.getMethod("install", File.class, long.class);
			install.invoke(null, httpCacheDir, httpCacheSize);
		} catch (final Exception httpResponseCacheNotAvailable) {
			DebugingUtils.log(this.getClass().getSimpleName(), "No cache available");
		}
	}

	/**
	 * Created on first use and then shared by all requests made through this downloader.
	 */
	private OkHttpClient getClient() {
		if (this.client == null) {
			this.client = new OkHttpClient();
			SSLContext sslContext = null;
			try {
				// TLS context with the system's default key and trust managers
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, null, null);
			} catch (final GeneralSecurityException e) {
				DebugingUtils.e(this.getClass().getSimpleName(), "The system has no TLS. Just give up.", e);
			}
			// If TLS setup failed, the client keeps its own default socket factory.
			if (sslContext != null) {
				this.client.setSslSocketFactory(sslContext.getSocketFactory());
			}
		}
		return this.client;
	}

	@SuppressWarnings("boxing")
	private DownloadResult handleBadStatusCode(final DownloadParameters params, final DownloadResult result,
	        final HttpURLConnection connection, final int statusCode) {
		DebugingUtils.log(this.getClass().getSimpleName(), "Bad status code " + statusCode + " for " + params.getUrl());
		// No exception here, so handleError logs an empty reason and sets a null error cause.
		this.handleError(result, connection, null);
		connection.disconnect();
		return result;
	}

	private void handleError(final DownloadResult result, final HttpURLConnection connection, final Exception e) {
		final String message = e != null ? e.getMessage() : "";
		DebugingUtils.log(this.getClass().getSimpleName(), "Could not download " + result.getParams().getUrl()
		        + " because of " + message, e);

		if (connection != null) {
			final String contentType = connection.getHeaderField("Content-Type");
			if (StringUtils.isNotEmpty(contentType)) {
				// The response content type is saved as a parameter on the request parameters,
				// where later code can read it.
				result.getParams().addParameter("Content-Type", contentType);
			}
		}
		UrlConnectionDownloader.writeErrorMessage(result, connection);
		result.getResultEvent().setErrorCause(e);
	}

	private DownloadResult handleHttpRedirect(final DownloadParameters params, final HttpURLConnection connection)
	        throws MalformedURLException {
		final String locationHeader = connection.getHeaderField("location");
		final URL requestUrl = connection.getURL();
		connection.disconnect();
		final String newLocation = new URL(requestUrl, locationHeader).toString();
		DebugingUtils.d(this.getClass().getSimpleName(), "HTTP redirect to " + newLocation);
		final String originalUrl = params.getUrl();
		params.setUrl(newLocation);
		// Recurses into doWebRequest with the new URL; another 307 would recurse again. The
		// finally block restores the original URL so params still names the first address.
		try {
			return this.doWebRequest(params);
		} finally {
			params.setUrl(originalUrl);
		}
	}

	// a missing status code is treated as 200
	private int handleNoStatusCode(final DownloadParameters params, final CommunicationEvent resultEvent) {
		DebugingUtils.log(this.getClass().getSimpleName(), "No status code for " + params.getUrl());
		resultEvent.setStatus(200);
		return 200;
	}

	public static class Builder implements DownloaderFactory.DownloaderBuilder {

		private UrlConnectionDownloader downloader;

		@Override
		public Downloader createDownloader() {
			// Each builder creates one downloader and returns the same instance on later calls.
			if (this.downloader == null) {
				this.downloader = new UrlConnectionDownloader();
			}
			return this.downloader;
		}

		@Override
		public boolean shouldBeUsed(final DownloadParameters params) {
			// Does not support progressListeners nor POST requests
			return params.getProgressListener() == null && !"POST".equals(params.getHttpMethod());
		}

	}

}
