/*
 * Declares the single call that fetches the init data for the minimum app version check, plus a
 * factory for it. The coroutine call adapter makes the call return a Deferred, so the caller
 * awaits it inside a coroutine, and an HTTP error status makes that await throw.
 */
package de.meldalio.tanken.service

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import de.meldalio.tanken.BuildConfig
import de.meldalio.tanken.service.model.InitApiResponse
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import java.util.concurrent.TimeUnit

interface MinAppVersionService {

    @GET("init")
    fun getMinAppVersionDataAsync(): Deferred<InitApiResponse>

    companion object {
        fun create(): MinAppVersionService {
            // Each create() builds its own OkHttp client with one-minute connect and read
            // timeouts.
            val client = OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).build()
            val retrofit =
                Retrofit.Builder()
                    .client(client)
                    .baseUrl(BuildConfig.API_BASE_URL)
                    .addCallAdapterFactory(CoroutineCallAdapterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            return retrofit.create(MinAppVersionService::class.java)
        }
    }
}
