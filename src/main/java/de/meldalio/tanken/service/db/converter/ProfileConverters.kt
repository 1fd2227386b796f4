/*
 * Maps profile fields to and from the values Room stores. Profile type and sort order become
 * integers, an Address becomes one semicolon-separated string, and a route becomes a string in the
 * encoded polyline format. Each pair of converters must agree on its codes, because stored rows
 * are read back with the opposite function. Routes are written as rounded deltas between points
 * and rebuilt by summing the decoded deltas.
 */
package de.meldalio.tanken.service.db.converter

import android.location.Address
import android.text.TextUtils
import androidx.room.TypeConverter
import com.google.android.gms.maps.model.LatLng
import de.meldalio.tanken.service.model.ProfileSort
import de.meldalio.tanken.service.model.ProfileType
import java.util.ArrayList
import java.util.Locale

/**
 * Functions to convert between elementary database types and things like ProfileType or Address classes.
 */
object ProfileConverters {
    /**
     * These codes are persisted in rows, so changing a value changes what existing rows mean.
     */
    private const val TYPE_LOCATION = 0
    private const val TYPE_ROUTE = 1
    private const val TYPE_GAS_STATION = 2

    @TypeConverter
    @JvmStatic
    fun toProfileType(type: Int?): ProfileType {
        // Null and any unknown code both read as UNKNOWN.
        return type?.let {
            when(type) {
                TYPE_LOCATION -> ProfileType.LOCATION
                TYPE_ROUTE -> ProfileType.ROUTE
                TYPE_GAS_STATION -> ProfileType.GAS_STATION
                else -> ProfileType.UNKNOWN
            }
        } ?: ProfileType.UNKNOWN
    }

    @TypeConverter
    @JvmStatic
    fun toInt(type: ProfileType?): Int {
        // UNKNOWN and null are stored as -1, which toProfileType reads back as UNKNOWN.
        return when(type){
            ProfileType.LOCATION -> TYPE_LOCATION
            ProfileType.ROUTE -> TYPE_ROUTE
            ProfileType.GAS_STATION -> TYPE_GAS_STATION
            else -> -1
        }
    }

    @TypeConverter
    @JvmStatic
    fun toProfileSort(sortBy: Int?): ProfileSort {
        // 1 and 2 map to DISTANCE and BEST_DEAL. 0, null and any other value read as PRICE, which
        // matches the 0 that toInt writes for PRICE.
        return sortBy?.let {
            when(sortBy) {
                1 -> ProfileSort.DISTANCE
                2 -> ProfileSort.BEST_DEAL
                else -> ProfileSort.PRICE
            }
        } ?: ProfileSort.PRICE
    }

    @TypeConverter
    @JvmStatic
    fun toInt(sortBy: ProfileSort?): Int {
        return when(sortBy){
            ProfileSort.DISTANCE -> 1
            ProfileSort.BEST_DEAL -> 2
            else -> 0
        }
    }

    @TypeConverter
    @JvmStatic
    fun toAddress(string: String?): Address? {
        return string?.let {
            // Stored as "latitude;longitude;locality;addressLine0;addressLine1;..."
            if (!TextUtils.isEmpty(it)) {
                // The locale is fixed to Germany whatever the device locale is.
                val addressObject = Address(Locale.GERMANY)
                val addressParts = it.split(";")
                addressObject.latitude = addressParts[0].toDouble()
                addressObject.longitude = addressParts[1].toDouble()
                // A blank third part means no locality. This matches toString, which writes an
                // empty field when the locality is null.
                if (addressParts.size >= 3 && !addressParts[2].isBlank()) {
                    addressObject.locality = addressParts[2]
                } else {
                    addressObject.locality = null
                }
                if (addressParts.size > 3) {
                    for(i in 3 until addressParts.size) {
                        addressObject.setAddressLine(i - 3, addressParts[i])
                    }
                }
                addressObject
            } else {
                null
            }
        }
    }

    @TypeConverter
    @JvmStatic
    fun toString(address: Address?): String? {
        if (address == null) {
            return null
        }
        val sb = StringBuilder()
        sb.append(address.latitude)
        sb.append(";")
        sb.append(address.longitude)
        sb.append(";")
        if(address.locality != null) {
            sb.append(address.locality)
        }
        for (i in 0..address.maxAddressLineIndex) {
            sb.append(";")
            sb.append(address.getAddressLine(i))
        }
        return sb.toString()
    }

    @TypeConverter
    @JvmStatic
    fun toRoute(encoded: String?): List<LatLng>? {
        if (encoded == null) {
            return null
        }
        val routes: MutableList<LatLng> = ArrayList()
        var index = 0
        val len = encoded.length
        var lat = 0
        var lng = 0
        while (index < len) {
            var b: Int
            var shift = 0
            var result = 0
            do {
                b = encoded[index++].code - 63
                // Lower groups come first, so each following group is shifted five more bits to
                // the left.
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            // The low bit holds the sign, and for odd values the rest is bit-inverted. For
            // example, 34 gives 17 and 1 gives -1.
            val dlat = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lat += dlat
            shift = 0
            result = 0
            do {
                b = encoded[index++].code - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            val dlng = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lng += dlng
            // The running sums are in units of 1e-5 degrees, so 5212346 becomes 52.12346.
            val lp: LatLng = LatLng(lat.toDouble() / 100000.0, lng.toDouble() / 100000.0)
            routes.add(lp)
        }
        return routes
    }

    @TypeConverter
    @JvmStatic
    fun toString(route: List<LatLng>?): String? {
        if (route == null) {
            return null
        }
        var lastLat = 0
        var lastLng = 0
        val result = StringBuilder()
        for (point: LatLng in route) {
            // Values are rounded to the nearest 1e-5 degrees. Example: 52.123456 becomes 5212346,
            // so a round trip shifts a point by at most half of 1e-5 degrees.
            val lat = Math.round(point.latitude * 1e5).toInt()
            val lng = Math.round(point.longitude * 1e5).toInt()
            // Only the change from the previous point is written, and the first point is taken
            // relative to 0,0.
            val dLat = lat - lastLat
            val dLng = lng - lastLng
            result.append(encodeSignedNumber(dLat))
            result.append(encodeSignedNumber(dLng))
            lastLat = lat
            lastLng = lng
        }
        return result.toString()
    }

    /**
     * Doubles the value and inverts it if negative, so the sign ends up in the low bit: 17 becomes
     * 34 and -1 becomes 1. It then writes 5 bits per character from the low end, adding 63, with
     * 0x20 marking that more follow. For example, 17 gives "a@" and -1 gives "@".
     */
    private fun encodeSignedNumber(num: Int): StringBuffer {
        var sgnNum: Int = num shl 1
        if (num < 0) {
            sgnNum = sgnNum.inv()
        }
        val sb: StringBuffer = StringBuffer()
        while (sgnNum >= 0x20) {
            sb.append(((0x20 or (sgnNum and 0x1f)) + 63).toChar())
            sgnNum = sgnNum shr 5
        }
        sgnNum += 63
        sb.append(sgnNum.toChar())
        return sb
    }
}
