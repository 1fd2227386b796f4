/*
 * Turns the device's position into a geocoded Address and publishes it through one shared LiveData
 * that callers observe. init must run first; otherwise the client and geocoder stay null and every
 * request silently does nothing. With fine permission, getLocation starts continuous updates,
 * optionally with a timeout coroutine. With only coarse permission, it asks once for the last
 * known location. Each fix is geocoded on a background coroutine and posted with postValue. If the
 * timeout fires before any fix, updates are stopped and null is posted.
 */
package de.meldalio.tanken.service.model

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LocationService {

    private var fusedLocationProviderClient: FusedLocationProviderClient? = null
    private var geocoder: Geocoder? = null
    /**
     * Timeout coroutine, set only when a timeout is requested; the first continuous fix or
     * stopLocationUpdates cancels it and clears it.
     */
    internal var locationJob: Job? = null

    internal val location = MutableLiveData<Address>()

    companion object {
        const val INTERVAL_IN_MILLIS: Long = 1000
        // 1000 * 12 = 12000 ms, the wait before the timeout gives up.
        const val MAX_WAIT_TIME_IN_MILLIS: Long = (INTERVAL_IN_MILLIS * 12)
        // Fixes are delivered only after the device has moved at least 100 m.
        const val SMALLEST_DISPLACEMENT_IN_METERS = 100F
        const val PRIORITY = Priority.PRIORITY_BALANCED_POWER_ACCURACY
    }

    private val locationRequest: LocationRequest by lazy {
        LocationRequest.Builder(INTERVAL_IN_MILLIS)
            .setMinUpdateDistanceMeters(SMALLEST_DISPLACEMENT_IN_METERS)
            .setPriority(PRIORITY)
            .build()
    }

    private val locationCallback: LocationCallback by lazy {
        object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                super.onLocationResult(result)
                // Passing true cancels the pending timeout on the first fix; the updates
                // themselves keep running until stopLocationUpdates.
                onLocationResultTrigger(result.lastLocation, true)
            }
        }
    }

    /**
     * Runs when the timeout expires; observers receive null, so they can tell that no fix arrived
     * in time.
     */
    private val locationTask: Runnable by lazy {
        Runnable {
            stopLocationUpdates()

            location.postValue(null)
        }
    }

    /**
     * Each call launches its own coroutine so the blocking geocoder runs off the caller's thread;
     * a null address is not posted, so the previous value stays.
     */
    internal fun onLocationResultTrigger(locationResult: Location?, removeCallback: Boolean) {
        CoroutineScope(Dispatchers.Default).launch {
            if (removeCallback) {
                locationJob?.cancel()
                locationJob = null
            }

            val locationAddress = geocodeLocationToAddress(locationResult)
            locationAddress?.let {
                location.postValue(locationAddress)
            }
        }
    }

    /**
     * Uses the application context for the location client; the German locale makes the geocoder
     * return German-formatted addresses.
     */
    fun init(context: Context) {
        fusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(context.applicationContext)

        geocoder = Geocoder(context, Locale.GERMANY)
    }

    fun getLocationSource(): LiveData<Address> {
        return location
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates(context: Context, addTimeout: Boolean): LiveData<Address> {
        if (addTimeout) {
            locationJob?.cancel()
            // The timeout starts before the permission check and is cancelled only by a fix or by
            // stopLocationUpdates.
            locationJob = CoroutineScope(Dispatchers.Default).launch {
                delay(MAX_WAIT_TIME_IN_MILLIS)

                locationTask.run()
            }
        }

        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            fusedLocationProviderClient?.requestLocationUpdates(
                locationRequest,
                locationCallback,
                null
            )
        }

        return getLocationSource()
    }

    @SuppressLint("MissingPermission")
    fun getLocation(context: Context, addTimeout: Boolean): LiveData<Address> {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            requestLocationUpdates(context, addTimeout)
        } else if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // lastLocation can be null; geocoding then yields null and nothing is posted.
            fusedLocationProviderClient?.lastLocation?.addOnSuccessListener {
                onLocationResultTrigger(it, false)
            }
        }

        return getLocationSource()
    }

    /**
     * If init was never called, the client call is skipped and only the timeout is cleared.
     */
    fun stopLocationUpdates() {
        fusedLocationProviderClient?.removeLocationUpdates(locationCallback)

        locationJob?.cancel()
        locationJob = null
    }

    /**
     * A blocking call that asks for at most one result. It returns null for a null location, a
     * missing geocoder or an empty list. If any exception is thrown it is recorded to Crashlytics
     * and null is returned.
     */
    internal fun geocodeLocationToAddress(location: Location?): Address? {
        var address: Address? = null

        try {
            address = if (location == null) {
                null
            } else {
                geocoder?.getFromLocation(
                    location.latitude,
                    location.longitude,
                    1
                )?.firstOrNull()
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return address
    }

    /**
     * Returns the distance in whole metres (truncated) when the target lies within radius
     * kilometres, otherwise null. For example, with radius 5 the limit is 5000 m: 4999.7 gives
     * 4999, and 5000.2 gives null.
     */
    fun getDistanceToTargetInsideRadius(
        currentLocation: Location,
        latitude: Double,
        longitude: Double,
        radius: Int
    ): Int? {
        var distance: Float?
        val priceLocation: Location

        // A bare Location is built only to hold the coordinates for distanceTo; its provider
        // string is not read here.
        priceLocation = Location("").apply {
            this.longitude = longitude
            this.latitude = latitude
        }

        distance = currentLocation.distanceTo(priceLocation)

        // radius is in kilometres, distance in metres
        if (distance <= (radius * 1000)) {
            return distance.toInt()
        }

        return null
    }
}
