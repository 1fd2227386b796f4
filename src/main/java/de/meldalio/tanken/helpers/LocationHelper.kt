package de.meldalio.tanken.helpers

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import java.util.Locale

object LocationHelper {

    /**
     * Builds a German address with the locality, the address as line 0 and the coordinates that
     * are given.
     */
    fun createAddress(locality: String?, address: String?, latitude: Double?, longitude: Double?): Address {
        return Address(Locale.GERMANY).apply {
            this.locality = locality
            setAddressLine(0, address)
            latitude?.let { this.latitude = it }
            longitude?.let { this.longitude = it }
        }
    }

    /**
     * Distance in metres.
     */
    fun calculateDistance(from: Location, to: Location): Float {
        return from.distanceTo(to)
    }

    /**
     * Reverse geocodes the location. Gives null when nothing is found or the geocoder fails.
     */
    fun getAddressForLocation(location: Location, context: Context): Address? {
        return try {
            Geocoder(context, Locale.GERMANY).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }
}
