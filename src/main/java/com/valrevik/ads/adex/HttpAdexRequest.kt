/*
 * Sends one GET request to a fixed collector endpoint that carries a content URL and an
 * advertising id, and only logs the outcome. send builds the request through buildRequest and
 * createAdexUrl, runs it on the OkHttp client and logs success or failure. Any exception along
 * that path is caught and logged, so callers never get a result or an error back. sendAsync does
 * the same work off the calling thread.
 */
package com.valrevik.ads.adex

import com.valrevik.utilities.logging.Logger
import com.melsalix.adIntegration.Configuration
import com.melsalix.adIntegration.RemoteReporting.ExceptionReporter
import com.melsalix.adIntegration.RemoteReporting.HttpExceptionReporter
import java.util.concurrent.CompletableFuture
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import org.json.JSONObject

class HttpAdexRequest {
    private val adexBaseUrl = "https://api.theadex.com/collector/v1/ifa/c/285/t/6658/request"
    private val client = OkHttpClient()
    private val reporter: ExceptionReporter = HttpExceptionReporter(
        Configuration.getErrorReporterUrl(),
        Configuration.getErrorReporterApiKey()
    )

    /**
     * Blocks the calling thread until the response arrives. Failures from building the URL or from
     * the network are only logged, never rethrown.
     */
    fun send(contentUrl: String, aaid: String) {
        try {
            val request = buildRequest(contentUrl, aaid)
            // The use block closes the response. On a non-success status the body is read in full
            // into the error log.
            client.newCall(request).execute().use { response ->
                val responseBody: ResponseBody? = response.body
                if (response.isSuccessful) {
                    Logger.d("[HttpAdexRequest] Sent data successfully")
                } else if (responseBody != null) {
                    Logger.e("[HttpAdexRequest] failed to send data - ${response.message}\n${responseBody.string()}")
                } else {
                    Logger.e("[HttpAdexRequest] failed to fetch data - ${response.message}")
                }
            }
        }catch (e: Exception) {
            Logger.e("[HttpAdexRequest] Failed to send the request", e)
        }
    }

    /**
     * Returns at once and drops the future. send runs on CompletableFuture's default async
     * executor, so the log is the only place a failure shows up.
     */
    fun sendAsync(contentUrl: String, aaid: String) {
        CompletableFuture.runAsync {
            send(contentUrl, aaid)
        }
    }

    private fun buildRequest(contentUrl: String, aaid: String): Request {
        return Request.Builder()
            .url(createAdexUrl(contentUrl, aaid))
            .build()
    }

    private fun createAdexUrl(contentUrl: String, aaid: String): HttpUrl {
        // The !! throws if the constant base URL fails to parse. When called from send, that
        // exception is caught and logged like any other.
        val url = adexBaseUrl.toHttpUrlOrNull()!!.newBuilder()

        val json = JSONObject()
        json.put("valrevik_contenturl", contentUrl)

        // The JSON is percent-encoded into one parameter, e.g.
        // kv={"valrevik_contenturl":"<contentUrl>"}.
        url.addQueryParameter("kv", json.toString())
        // The aaid goes in as given, and ifa_type labels its kind.
        url.addQueryParameter("ifa", aaid)
        url.addQueryParameter("ifa_type", "aaid")

        return url.build()
    }
}
