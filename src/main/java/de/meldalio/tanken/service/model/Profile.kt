/*
 * Holds the settings of one fuel search profile: search mode flags and addresses, an optional
 * route of points, fuel, radius, sort order, price age, tank volume, position and three
 * price-category filters. Instances come from the primary constructor's defaults, from a
 * LegacyProfile through ProfileConverters, or from a Parcel via Creator, which must read fields in
 * exactly the order writeToParcel writes them. equals and hashCode are written by hand over the
 * same field set, reducing each address to its latitude and longitude. An id equal to
 * UNDEFINED_PROFILE_ID marks a profile that has no id yet.
 */
package de.meldalio.tanken.service.model

import android.location.Address
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import de.meldalio.tanken.service.db.converter.ProfileConverters
import de.meldalio.tanken.service.db.legacy.LegacyProfile
import kotlin.math.roundToInt

/**
 * Every property except id is a var, so settings can be changed on an existing instance. position
 * defaults to -1 (INVALID_PROFILE_ID as Int), which is not the same as null; both survive
 * parceling.
 */
data class Profile(
    val id: Long = UNDEFINED_PROFILE_ID,
    var name: String          = DEFAULT_NAME,
    var type: ProfileType    = ProfileType.UNKNOWN,
    var currentLocation: Boolean = false,
    var fuel: String             = DEFAULT_FUEL,
    var fromAddress: Address?    = null,
    var toAddress: Address?      = null,
    var radius: Int              = DEFAULT_RADIUS_KM,
    var address: Address?        = null,
    var route: List<LatLng>?     = null,
    var sortBy: ProfileSort    = ProfileSort.PRICE,
    var priceAge: Int            = DEFAULT_PRICE_AGE,
    var tankVolume: Int          = DEFAULT_TANK_VOLUME,
    var gasStationId: String     = DEFAULT_GAS_STATION_ID,
    var position: Int?    = INVALID_PROFILE_ID.toInt(),
    var showOnlyOpen: Boolean = DEFAULT_SHOW_ONLY_OPEN,
    var showPriceCategoryLow: Boolean = DEFAULT_SHOW_PRICE_CATEGORY,
    var showPriceCategoryMedium: Boolean = DEFAULT_SHOW_PRICE_CATEGORY,
    var showPriceCategoryHigh: Boolean = DEFAULT_SHOW_PRICE_CATEGORY
) : Parcelable {
    /**
     * True only while id is 0. The legacy constructor always sets id to 0, so profiles built from
     * a LegacyProfile always count as new.
     */
    val isNewProfile: Boolean
        get() = id == UNDEFINED_PROFILE_ID

    /**
     * Only id and type are carried over; every other setting is left behind.
     */
    fun toSelectedProfile(): SelectedProfile {
        return SelectedProfile(id, type)
    }

    companion object {
        /**
         * Default id of the primary constructor; isNewProfile tests against it.
         */
        const val UNDEFINED_PROFILE_ID: Long = 0L
        /**
         * Its Int form is the default position.
         */
        const val INVALID_PROFILE_ID: Long = -1L

        const val MAX_NAME_LENGTH: Int           = 23
        private const val DEFAULT_NAME: String          = ""
        const val DEFAULT_FUEL: String             = "Super"
        const val DEFAULT_RADIUS_KM: Int              = 10
        const val DEFAULT_RADIUS_FOR_TEMP_PROFILE: Int = 20 // larger search radius for temporary profiles

        const val DEFAULT_PRICE_AGE: Int             = 48
        const val DEFAULT_TANK_VOLUME: Int           = 40
        private const val DEFAULT_GAS_STATION_ID: String   = ""

        const val PRICE_AGE_VALUE_ALL: Int = -1
        private const val DEFAULT_SHOW_ONLY_OPEN: Boolean = true
        private const val DEFAULT_SHOW_PRICE_CATEGORY: Boolean = true

        @JvmField
        val CREATOR: Parcelable.Creator<Profile> = Creator()
    }

    class Creator : Parcelable.Creator<Profile> {
        /**
         * Reads in writeToParcel's order: id, name, type name, currentLocation flag, fuel, three
         * addresses, radius, route, sort name, priceAge, tankVolume, gasStationId, position, four
         * flags. A null string fails on !!, and an unknown enum name makes valueOf throw
         * IllegalArgumentException.
         */
        override fun createFromParcel(parcel: Parcel): Profile {
            return Profile(
                id = parcel.readLong(),
                name = parcel.readString()!!,
                type = ProfileType.valueOf(parcel.readString()!!),
                currentLocation = parcel.readInt() != 0,
                fuel = parcel.readString()!!,
                fromAddress = parcel.readParcelable(Profile::class.java.classLoader),
                toAddress = parcel.readParcelable(Profile::class.java.classLoader),
                radius = parcel.readInt(),
                address = parcel.readParcelable(Profile::class.java.classLoader),
                route = if (parcel.readInt() == 0) null else {
                    // Only read when the preceding route flag was nonzero. For example, a
                    // two-point route arrives as 1, 2, point, point.
                    val size = parcel.readInt()
                    // Each point must be present; a null LatLng fails on !!.
                    List(size) { parcel.readParcelable<LatLng>(Profile::class.java.classLoader)!! }
                },
                sortBy = ProfileSort.valueOf(parcel.readString()!!),
                priceAge = parcel.readInt(),
                tankVolume = parcel.readInt(),
                gasStationId = parcel.readString()!!,
                position = if (parcel.readInt() != 0) parcel.readInt() else null,
                showOnlyOpen = parcel.readInt() != 0,
                showPriceCategoryLow = parcel.readInt() != 0,
                showPriceCategoryMedium = parcel.readInt() != 0,
                showPriceCategoryHigh = parcel.readInt() != 0
            )
        }

        /**
         * Slots start as null, as Parcelable.Creator arrays allow.
         */
        override fun newArray(size: Int): Array<Profile?> = arrayOfNulls(size)
    }

    /**
     * Creates a profile from a legacy database profile.
     *
     * @param legacyProfile <code>LegacyProfile</code>
     */
    constructor(legacyProfile: LegacyProfile) : this(
        id = 0L,
        name = legacyProfile.profileName ?: "",
        type = ProfileConverters.toProfileType(legacyProfile.profileType),
        currentLocation = false,
        fuel = legacyProfile.fuelType ?: "Super",
        fromAddress = ProfileConverters.toAddress(legacyProfile.fromAddress),
        toAddress = ProfileConverters.toAddress(legacyProfile.toAddress),
        radius = legacyProfile.range.roundToInt(),
        address = ProfileConverters.toAddress(legacyProfile.address),
        route = ProfileConverters.toRoute(legacyProfile.polyLine),
        sortBy = ProfileConverters.toProfileSort(legacyProfile.sortBy),
        priceAge = legacyProfile.priceAge,
        gasStationId = legacyProfile.gasStationId ?: "")

    // Addresses are compared by their coordinates; currentLocation and position are not compared.
    override fun equals(other: Any?): Boolean {
        // Null and non-Profile arguments give false. There is no identity shortcut, so even the
        // same instance goes through every field.
        if (other !is Profile) return false
        val profile = other
        // Two null addresses compare equal. A null address against a set one does not, because
        // null never equals a Double.
        return id == profile.id && name == profile.name && type == profile.type &&
                fuel == profile.fuel && fromAddress?.latitude == profile.fromAddress?.latitude
                && fromAddress?.longitude == profile.fromAddress?.longitude &&
                    toAddress?.latitude == profile.toAddress?.latitude
                        && toAddress?.longitude == profile.toAddress?.longitude &&
                radius == profile.radius && address?.latitude == profile.address?.latitude
                    && address?.longitude == profile.address?.longitude && isSameRoute(route, profile.route)
                && sortBy == profile.sortBy && priceAge == profile.priceAge && tankVolume == profile.tankVolume && gasStationId == profile.gasStationId
                && showOnlyOpen == profile.showOnlyOpen && showPriceCategoryLow == profile.showPriceCategoryLow && showPriceCategoryMedium == profile.showPriceCategoryMedium && showPriceCategoryHigh == profile.showPriceCategoryHigh
    }

    /**
     * Compares two routes point by point.
     */
    private fun isSameRoute(routeOne: List<LatLng>?, routeTwo: List<LatLng>?): Boolean {
        // Safe calls make two null routes match, since both sizes are null. A null route against
        // an empty list does not match, because null differs from 0.
        if (routeOne?.size != routeTwo?.size) {
            return false
        } else {
            // When routeOne is null, routeTwo must also be null here, and the loop is skipped.
            routeOne?.let { route ->
                for (i in route.indices) {
                    val latLng = route[i]
                    val latLng1: LatLng? = routeTwo?.get(i)
                    // Points are compared by coordinate values, index by index. A single differing
                    // point ends the check.
                    if (latLng1 == null || latLng1.latitude != latLng.latitude || latLng1.longitude != latLng.longitude) {
                        return false
                    }
                }
            }

            // Reached for two null routes, two empty routes, or routes whose points all match.
            return true
        }
    }

    /**
     * Uses the same fields as equals, leaving out currentLocation and position. Profiles that
     * differ only in those two fields therefore hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + fuel.hashCode()
        result = 31 * result + (fromAddress?.latitude?.hashCode() ?: 0)
        result = 31 * result + (fromAddress?.longitude?.hashCode() ?: 0)
        result = 31 * result + (toAddress?.latitude?.hashCode() ?: 0)
        result = 31 * result + (toAddress?.longitude?.hashCode() ?: 0)
        result = 31 * result + radius
        result = 31 * result + (address?.latitude?.hashCode() ?: 0)
        result = 31 * result + (address?.longitude?.hashCode() ?: 0)
        // The route is hashed through the list's own hashCode, while equals compares it through
        // isSameRoute.
        result = 31 * result + (route?.hashCode() ?: 0)
        result = 31 * result + sortBy.hashCode()
        result = 31 * result + priceAge
        result = 31 * result + tankVolume
        result = 31 * result + gasStationId.hashCode()
        result = 31 * result + showOnlyOpen.hashCode()
        result = 31 * result + showPriceCategoryLow.hashCode()
        result = 31 * result + showPriceCategoryMedium.hashCode()
        result = 31 * result + showPriceCategoryHigh.hashCode()
        return result
    }

    /**
     * Unlike equals and hashCode, this also prints currentLocation and position.
     */
    override fun toString(): String {
        return ("Profile(id=" + id + ", name=" + name + ", type=" + type + ", currentLocation=" + currentLocation
                + ", fuel=" + fuel + ", fromAddress=" + fromAddress + ", toAddress=" + toAddress + ", radius=" + radius
                + ", address=" + address + ", route=" + route + ", sortBy=" + sortBy + ", priceAge=" + priceAge + ", tankVolume=" + tankVolume
                + ", gasStationId=" + gasStationId + ", position=" + position + ", showOnlyOpen=" + showOnlyOpen + ", showPriceCategoryLow=" + showPriceCategoryLow + ", showPriceCategoryMedium=" + showPriceCategoryMedium + ", showPriceCategoryHigh=" + showPriceCategoryHigh + ")")
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * The write order must match Creator.createFromParcel field for field, or every later value is
     * read from the wrong slot.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        // Enums are written by constant name and restored with valueOf. Renaming a constant
        // therefore breaks reading on the other side.
        dest.writeString(type.name)
        // Booleans are written as ints, 1 for true and 0 for false. The reader treats any nonzero
        // value as true.
        dest.writeInt(if (currentLocation) 1 else 0)
        dest.writeString(fuel)
        dest.writeParcelable(fromAddress, flags)
        dest.writeParcelable(toAddress, flags)
        dest.writeInt(radius)
        dest.writeParcelable(address, flags)
        // A presence flag comes first so null and empty routes stay distinct. null writes only 0,
        // while an empty list writes 1, 0.
        if (route == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(route!!.size)
            for (latLng in route!!) {
                dest.writeParcelable(latLng, flags)
            }
        }
        dest.writeString(sortBy.name)
        dest.writeInt(priceAge)
        dest.writeInt(tankVolume)
        dest.writeString(gasStationId)
        // Same flag scheme as route. Position 3 writes 1, 3, while null writes only 0.
        if (position == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(position!!)
        }
        dest.writeInt(if (showOnlyOpen) 1 else 0)
        dest.writeInt(if (showPriceCategoryLow) 1 else 0)
        dest.writeInt(if (showPriceCategoryMedium) 1 else 0)
        dest.writeInt(if (showPriceCategoryHigh) 1 else 0)
    }
}
