/*
 * Declares a Retrofit interface for one directions lookup and a factory that builds it. Calls come
 * back as plain Call objects, so the caller chooses between execute and enqueue, and Gson turns
 * the JSON reply into Routes.
 */
package de.meldalio.tanken.service

import de.meldalio.tanken.BuildConfig
import de.meldalio.tanken.service.model.Routes
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

interface DirectionsService {

    /**
     * origin and destination are "lat,lng"; the answer has the Google Directions form.
     */
    @GET("json")
    fun getMapDirections(
        @Query("origin") origin: String,
        @Query("destination") destination: String,
        @Query("alternatives") alternatives: Boolean
    ): Call<Routes>

    companion object {
        fun create(): DirectionsService {
            // Each create() builds a new OkHttp client with one-minute connect and read timeouts.
            val client = OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).build()
            val retrofit =
                Retrofit.Builder()
                    .client(client)
                    .baseUrl(BuildConfig.DIRECTIONS_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            // The relative path json resolves against the configured directions base URL, which
            // Retrofit requires to end in a slash.
            return retrofit.create(DirectionsService::class.java)
        }
    }
}
