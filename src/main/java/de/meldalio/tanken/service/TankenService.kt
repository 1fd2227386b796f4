/*
 * Declares the main backend API: the fuel list, station searches around a point or along a route,
 * details of one station, and saving or cancelling a subscription. create() points Retrofit at the
 * same API base URL as the init call, with Gson for request and response bodies. The coroutine
 * adapter only affects getFuelsAsync, because all other methods return a plain Call for the caller
 * to run.
 */
package de.meldalio.tanken.service

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import de.meldalio.tanken.BuildConfig
import de.meldalio.tanken.service.model.CancelSubscriptionRequestBody
import de.meldalio.tanken.service.model.CancelSubscriptionResponse
import de.meldalio.tanken.service.model.Fuels
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.SaveSubscriptionRequestBody
import de.meldalio.tanken.service.model.SaveSubscriptionResponse
import de.meldalio.tanken.service.model.Search
import de.meldalio.tanken.service.model.SearchRouteRequestBody
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

interface TankenService {

    @GET("fuels")
    fun getFuelsAsync(): Deferred<Fuels>

    /**
     * The area search sends all five values as query parameters, and each double is written in its
     * string form, e.g. 52.52 becomes lat=52.52.
     */
    @GET("search")
    fun search(
        @Query("lat") latitude: Double,
        @Query("lng") longitude: Double,
        @Query("price_age") priceAge: Int,
        @Query("radius") radius: Int,
        @Query("fuel") fuel: String
    ): Call<Search>

    /**
     * Same search path as the GET above but sent as POST, so a route search carries its parameters
     * as a Gson-serialised JSON body instead of a query string.
     */
    @POST("search")
    fun search(@Body body: SearchRouteRequestBody): Call<Search>

    /**
     * A null radius leaves the parameter out, so max_price_in_radius is not computed.
     */
    @GET("gasstation")
    fun gasStation(@Query("ident") id: String, @Query("price_age") priceAge: Int, @Query("radius") radius: Int?): Call<GasStation>

    /**
     * Subscription save and cancel each post a JSON body and hand back the server's answer as a
     * Call that has not been run yet.
     */
    @POST("subscription/save")
    fun saveSubscription(@Body body: SaveSubscriptionRequestBody): Call<SaveSubscriptionResponse>

    @POST("subscription/cancel")
    fun cancelSubscription(@Body body: CancelSubscriptionRequestBody): Call<CancelSubscriptionResponse>

    companion object {
        fun create(): TankenService {
            val client = OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).build()
            val retrofit =
                Retrofit.Builder()
                    .client(client)
                    .baseUrl(BuildConfig.API_BASE_URL)
                    .addCallAdapterFactory(CoroutineCallAdapterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            return retrofit.create(TankenService::class.java)
        }
    }
}
