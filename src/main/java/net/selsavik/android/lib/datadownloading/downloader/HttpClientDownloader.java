/*
 * Performs the HTTP request described by DownloadParameters through one shared AndroidHttpClient
 * and records the outcome in a DownloadResult and its CommunicationEvent. downloadData first calls
 * loadDataFromWeb, which picks a JSON, multipart or plain request, copies the headers and executes
 * it. handleWebResponse then sends accepted codes to obtainResponse, which streams a 200 body into
 * the parameters' file cache, and sends other codes to handleError, which parses an error object.
 * Failures set status 499 and an error cause instead of throwing. abortDownload tears the client
 * down, so the next download creates a new one.
 */
package net.selsavik.android.lib.datadownloading.downloader;

import android.net.http.AndroidHttpClient;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import net.selsavik.android.lib.datadownloading.AbortDownloadListener;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;
import net.selsavik.android.lib.datadownloading.parser.KwDataParser;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;

/**
 * Wrapper for downloading from HTTP URIs.
 */
public class HttpClientDownloader implements Downloader, AbortDownloadListener {

	private static final String CONTENT_APPLICATION_JSON = "application/json";

	/**
	 * The three catch helpers differ only in parameter type: each logs the exception, marks the
	 * event 499 and keeps the exception as its cause.
	 */
	private static void catchClientProtocol(CommunicationEvent event, ClientProtocolException e) {
		DebugingUtils.log("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
		event.setStatus(499);
		event.setErrorCause(e);
	}

	private static void catchIO(CommunicationEvent event, IOException e) {
		DebugingUtils.log("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
		event.setStatus(499);
		event.setErrorCause(e);
	}

	private static void catchIllegalState(CommunicationEvent event, IllegalStateException e) {
		DebugingUtils.log("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
		event.setStatus(499);
		event.setErrorCause(e);
	}

	/**
	 * Handles the errors when no data was received from the web.
	 * 
	 * @param result
	 */
	private static void handleError(DownloadResult result) {
		// Only reached from handleWebResponse after its null check, so the response is non-null
		// here.
		final HttpResponse response = result.getResponse();
		final StatusLine sL = response.getStatusLine();

		final int sc = sL.getStatusCode();
		// The real HTTP status is stored first, so a 500, for example, stays on the event even if
		// reading the body below fails.
		result.getResultEvent().setStatus(sc);
		DebugingUtils.log(HttpClientDownloader.class.getSimpleName(), "Status Code is: " + sc + " reason is " + sL.getReasonPhrase() + " "
				+ result.getParams().getUrl());
		if (response.getEntity() == null) {
			return;
		}
		InputStream in = null;
		try {
			// Buffering reads the whole error body into memory before it is handed to the parser
			// as the result's input stream.
			final BufferedHttpEntity entity = new BufferedHttpEntity(response.getEntity());
			in = entity.getContent();
			result.setDataInputStream(in);

			final Header contentHeader = response.getFirstHeader("Content-Type");
			if (contentHeader != null) {
				// Stored on the parameters before the error parser runs on the same result.
				result.getParams().addParameter("Content-Type", contentHeader.getValue());
			}

			KwDataParser.ParserUtils.parseErrorObjectFromStream(result);
		} catch (IOException e) {
			DebugingUtils.log("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
		} catch (IllegalStateException e) {
			DebugingUtils.log("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Decides what happens to the given response.
	 * 
	 * @param result
	 */
	private static void handleWebResponse(DownloadResult result) {
		final HttpResponse response = result.getResponse();
		if (response == null) {
			return;
		}
		final int statusCode = response.getStatusLine().getStatusCode();
		// valid responses are 200, 304, 406 and the special handling code -20
		if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_NOT_MODIFIED
				|| statusCode == -20 || statusCode == HttpStatus.SC_NOT_ACCEPTABLE) {
			final DownloadParameters params = result.getParams();
			final String uniqueIdentifier = params.getUniqueIdentifier();
			final CommunicationEvent evt = result.getResultEvent();
			boolean canceled = false;
			// A missing unique identifier, or an event status already at 499, cancels storing: the
			// status is forced to 499 and obtainResponse is skipped.
			if (!StringUtils.isNotEmpty(uniqueIdentifier) || result.getResultEvent().getStatus() == 499) {
				if (!StringUtils.isNotEmpty(uniqueIdentifier)) {
					DebugingUtils.e("Downloading: ", "Unique identifier filepath empty");
				}
				evt.setStatus(499);
				canceled = true;
			}

			if (!canceled) {
				obtainResponse(result, response, statusCode, params, evt);
			}

		} else {
			// an error occurred, parse the error object from the response
			handleError(result);
		}
	}

	private static void obtainResponse(DownloadResult result, HttpResponse response, final int statusCode, DownloadParameters params, CommunicationEvent evt) {
		// The status is set before the switch, so 304, 406 and -20 leave that code on the event
		// while nothing is written.
		evt.setStatus(statusCode);

		switch (statusCode) {
		case HttpStatus.SC_OK:
			InputStream in = null;
			try {
				final String url = result.getParams().getUrl();
				DebugingUtils.log(HttpClientDownloader.class.getSimpleName(), url);

				// The body is buffered fully and then written by the file cache; any read or write
				// failure goes through writeError, replacing the 200 set above with 499.
				final BufferedHttpEntity entity = new BufferedHttpEntity(response.getEntity());
				in = entity.getContent();
				params.getFileCache().writeResponseStream(result, in);
			} catch (FileNotFoundException e) {
				writeError(evt, e);
			} catch (IOException e) {
				writeError(evt, e);
			} catch (IllegalStateException e) {
				writeError(evt, e);
			} finally {
				if (in != null) {
					IOUtils.closeQuietly(in);
				}
			}

			break;
		// Reached for 304, 406 and -20, the other accepted codes.
		default:
			// nothing is downloaded here, the cached data should be loaded
			DebugingUtils.d("Downloading: ", "Should load cached data " + statusCode + " " + params.getOriginalUrl());

			break;
		}
	}

	private static void writeError(CommunicationEvent evt, Exception e) {
		DebugingUtils.log("Downloading: ", e.getClass().getSimpleName() + " " + e.getMessage(), e);
		evt.setErrorCause(e);
		evt.setStatus(499);
	}

	/**
	 * Shared across calls: created on the first download and set to null by abortDownload.
	 */
	private AndroidHttpClient client;

	@Override
	public void abortDownload(HttpUriRequest req) {
		if (client != null) {
			// After the request is aborted and its connections are shut down, the field is nulled
			// so that loadDataFromWeb builds a fresh client. The multipart progress stream can
			// call this while an upload is being written.
			req.abort();
			// close all connections
			client.getConnectionManager().shutdown();
			client.close();
		}
		client = null;
	}

	@Override
	public DownloadResult downloadData(DownloadParameters params) {
		// loadDataFromWeb never returns null; when no response was stored, because of an exception
		// or a rejected HTML reply, handleWebResponse returns early.
		final DownloadResult result = loadDataFromWeb(params);
		if (result != null) {
			handleWebResponse(result);
		}

		return result;
	}

	private void createHttpClient(DownloadParameters params) {
		// The keep-alive property is a JVM system property, so it applies to the whole process and
		// not only to this client.
		client = AndroidHttpClient.newInstance("Not set yet", params.getContext());
		// disable keep alive
		System.setProperty("http.keepAlive", "false");
	}

	private HttpUriRequest generateJSONBodyEntitiy(DownloadParameters params) {
		HttpEntityEnclosingRequestBase post = null;
		// Only POST and PUT get a JSON body; for any other method this returns null.
		if ("POST".equals(params.getHttpMethodName())) {
			post = new HttpPost(params.getUrl());
		} else if ("PUT".equals(params.getHttpMethodName())) {
			post = new HttpPut(params.getUrl());
		} else {
			return null;
		}
		StringEntity se;
		try {
			se = new StringEntity(params.getJSONBody());
			post.setEntity(se);
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the request is still returned, without a body.
			DebugingUtils.e(getClass().getSimpleName(), e.getMessage(), e);
		}
		// These go into the parameters' header map, not the request; loadDataFromWeb's header loop
		// runs after this call and adds them to the request.
		params.getHeaders().put("Accept", CONTENT_APPLICATION_JSON);
		params.getHeaders().put("Content-type", CONTENT_APPLICATION_JSON);
		return post;
	}

	private HttpUriRequest generateMultiPart(DownloadParameters params) {
		final HttpPost post = new HttpPost(params.getUrl());
		final HttpEntity ent = params.createPostEntity(this, post);
		post.setEntity(ent);
		return post;
	}

	private DownloadResult loadDataFromWeb(DownloadParameters params) {
		DownloadResult result = new DownloadResult(params);

		// http-client
		if (client == null) {
			createHttpClient(params);
		}
		final HttpParams p = client.getParams();
		// Redirect following is set on the shared client's parameters on every call.
		HttpClientParams.setRedirecting(p, true);

		final Map<String, Object> multi = params.getMultiPartFormData();

		HttpUriRequest req;
		// A JSON body takes priority over multipart form data, which takes priority over the
		// request held by the parameters.
		if (params.getJSONBody() != null) {
			req = generateJSONBodyEntitiy(params);
		} else if (multi != null) {
			req = generateMultiPart(params);
		} else {
			req = params.getRequest();
		}
		// set user provided headers to the request.
		final Map<String, String> headers = params.getHeaders();
		if (headers != null) {
			for (String key : headers.keySet()) {
				// A header keyed "http.useragent" is also applied as a client parameter, and is
				// still added to the request as a header.
				if ("http.useragent".equals(key)) {
					client.getParams().setParameter(key, headers.get(key));
				}
				req.addHeader(key, headers.get(key));
			}
		}
		final CommunicationEvent evt = result.getResultEvent();

		try {
			final HttpResponse response = client.execute(req);
			final Header contentType = response.getFirstHeader("Content-Type");
			final int statusCode = response.getStatusLine().getStatusCode();

			// A 200 reply with an HTML content type counts as a failure, because the check uses
			// contains: "text/html; charset=utf-8" matches. The entity is consumed, the status
			// becomes 499 and no response is stored.
			if (statusCode == HttpStatus.SC_OK && contentType != null && (contentType.getValue().contains("text/html"))) {
				catchIllegalState(evt, new IllegalStateException("Content-Type text/html not wanted here!"));
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
			} else {
				result.setResponse(response);
				evt.setResponseHeaders(response.getAllHeaders());
				evt.setStatus(statusCode);
			}
		} catch (ClientProtocolException e) {
			catchClientProtocol(evt, e);
		} catch (IOException e) {
			catchIO(evt, e);
		} catch (IllegalStateException e) {
			catchIllegalState(evt, e);
		}

		result.setResultEvent(evt);
		return result;
	}

	/**
	 * Builder for the {@link HttpClientDownloader}, used for requests with a progress listener or POST requests.
	 */
	public static class Builder implements DownloaderFactory.DownloaderBuilder {

		private HttpClientDownloader httpClientDownloader;

		@Override
		public Downloader createDownloader() {
			if (httpClientDownloader == null) {
				httpClientDownloader = new HttpClientDownloader();
			}
			return httpClientDownloader;
		}

		@Override
		public boolean shouldBeUsed(DownloadParameters params) {
			// Chosen when a progress listener is set or the method is POST. This builder keeps its
			// own single downloader for all such requests, separate from the factory's fallback
			// instance.
			return params.getProgressListener() != null || HttpPost.METHOD_NAME.equals(params.getHttpMethod());
		}
	}
}
