/*
 * Sends the request described by a DownloadParameters and returns the value of the first ETag
 * header in the response. It returns null when the header is absent or the request throws. It uses
 * the caller's client, or creates one when none is given. It builds a multipart POST when
 * multipart form data is present and otherwise uses the parameters' own request.
 */
package net.selsavik.android.lib.datadownloading.cache;

import android.net.http.AndroidHttpClient;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.IOException;

import net.selsavik.android.lib.datadownloading.AbortDownloadListener;
import net.selsavik.android.lib.datadownloading.DownloadParameters;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;

public class ETagHelper {
    private static AndroidHttpClient createHttpClient(DownloadParameters parameters) {
        AndroidHttpClient client = AndroidHttpClient.newInstance("Not set yet", parameters.getContext()); // NON-NLS
        // This is a JVM-wide system property, so it turns off keep-alive for every
        // HttpURLConnection in the process, not just this client.
        System.setProperty("http.keepAlive", "false"); // NON-NLS
        return client;
    }

    private static HttpUriRequest generateMultiPart(DownloadParameters parameters, final AndroidHttpClient inClient) {
        final HttpPost post = new HttpPost(parameters.getUrl());
        // The abort listener handed to the entity builder aborts the request, then shuts down and
        // closes the client that was passed in.
        HttpEntity postEntity = parameters.createPostEntity(new AbortDownloadListener() {

            @Override
            public void abortDownload(HttpUriRequest request) {
                if (inClient != null) {
                    request.abort();
                    inClient.getConnectionManager().shutdown();
                    inClient.close();
                }
            }
        }, post);
        post.setEntity(postEntity);
        return post;
    }

    public static String getETag(DownloadParameters parameters, AndroidHttpClient inClient) {
        // When the caller passes no client, this call creates one and owns it.
        AndroidHttpClient httpClient = inClient == null ? createHttpClient(parameters) : inClient;
        // This setting changes the params of a client supplied by the caller as well.
        HttpClientParams.setRedirecting(httpClient.getParams(), true);
        HttpUriRequest request = parameters.getMultiPartFormData() != null ? generateMultiPart(parameters, httpClient)
                : parameters.getRequest();

        try {
            HttpResponse response = httpClient.execute(request);

            // Once a response arrives, the client is closed before the header is read, including a
            // client supplied by the caller.
            if (httpClient != null) {
                httpClient.close();
            }

            Header firstHeader = response.getFirstHeader("ETag"); // NON-NLS

            if (firstHeader == null) {
                return null;
            }

            return firstHeader.getValue();
        } catch (ClientProtocolException e) {
            DebugingUtils.e(ETagHelper.class.getSimpleName(), e.getMessage(), e);
        } catch (IOException e) {
            DebugingUtils.e(ETagHelper.class.getSimpleName(), e.getMessage(), e);
        } catch (IllegalStateException e) {
            DebugingUtils.e(ETagHelper.class.getSimpleName(), e.getMessage(), e);
        }

        // On failure, only a client created by this call is closed; a supplied client is left to
        // the caller.
        if (inClient == null) {
            httpClient.close();
        }
        return null;
    }
}
