/*
 * Fetches the app's settings over HTTP: create() builds an OkHttp client, wires it into Retrofit
 * with a coroutine call adapter and Gson conversion, and returns a generated implementation whose
 * call yields a Deferred that callers await for the parsed AppSettingsResponse.
 */
package de.meldalio.tanken.service

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import de.meldalio.tanken.service.model.AppSettingsResponse
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import java.util.concurrent.TimeUnit

interface AppSettingsService {

    /**
     * The path is relative to the base URL and, with API_VERSION inlined, becomes 1.1.1/data/init
     * with platform=tanken as its query.
     */
    @GET("$API_VERSION/data/init?platform=tanken")
    fun getAppSettingsAsync(): Deferred<AppSettingsResponse>

    companion object {
        private const val API_VERSION = "1.1.1"
        fun create(): AppSettingsService {
            // Connecting and reading may each wait up to one minute before the call fails.
            val client = OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).build()
            val retrofit =
                Retrofit.Builder()
                    .client(client)
                    .baseUrl("https://settings-api.example/")
                    .addCallAdapterFactory(CoroutineCallAdapterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            return retrofit.create(AppSettingsService::class.java)
        }

        const val TAG = "AppSettingsService"
    }
}
