/*
 * Filters and sorts station lists and profiles, and formats coordinates into query strings.
 * sortAndFilterGasStations first drops stations whose price category the profile hides, then
 * orders the rest by the profile's sort mode. Profiles are ordered either by a saved id order or
 * by a default ranking. All functions sit in the companion object and keep no state.
 */
package de.meldalio.tanken.helpers

import android.location.Address
import com.google.android.gms.maps.model.LatLng
import de.meldalio.tanken.service.model.Fuel
import de.meldalio.tanken.service.model.Fuels
import de.meldalio.tanken.service.model.GasStation
import de.meldalio.tanken.service.model.GasStation.PriceCategory
import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.service.model.ProfileSort
import de.meldalio.tanken.service.model.ProfileType

/**
 * [DataHelper] helps with any data related operations.
 */
class DataHelper {

    companion object {

        fun sortGasStations(
            gasStations: List<GasStation>?,
            profileSort: ProfileSort
        ): List<GasStation>? {
            // Each branch returns null for a null input; the sorts return new lists.
            return when (profileSort) {
                ProfileSort.PRICE ->
                    gasStations?.sortedBy { gasStation -> gasStation.getPrimaryFuelPrice() }
                ProfileSort.DISTANCE ->
                    gasStations?.sortedBy { gasStation -> gasStation.distanceAsFloat() }
                ProfileSort.BEST_DEAL -> {
                    // This is null for a null or empty list; every station is scored against this
                    // same maximum, and the highest index sorts first.
                    val highestPrice = gasStations?.maxByOrNull { gasStation -> gasStation.getPrimaryFuelPrice() }?.getPrimaryFuelPrice()
                    // getBestDealIndex stores bbi, which bound list models hash: it runs on a copy.
                    gasStations?.sortedByDescending { gasStation -> gasStation.copy().getBestDealIndex(highestPrice) }
                }
            }
        }

        fun filterFuels(fuels: Fuels?): List<Fuel> {
            return filterFuels(fuels?.fuels);
        }

        fun filterFuels(fuels: List<Fuel>?): List<Fuel> {
            val filteredFuelList = mutableListOf<Fuel>()
            // Kinds must match one of the three names exactly apart from case, input order is
            // kept, and a null list gives an empty result.
            fuels?.forEach { fuel ->
                if (
                    "Diesel".equals(fuel.kind, ignoreCase = true) ||
                    "Super".equals(fuel.kind, ignoreCase = true) ||
                    "Super E10".equals(fuel.kind, ignoreCase = true)
                ) {
                    filteredFuelList.add(fuel)
                }
            }
            return filteredFuelList;
        }

        // Formatting latitude and longitude like lat,lng
        fun formatAddressAsQueryString(address: Address): String {
            return combine2DoublesToString(address.latitude, address.longitude)
        }

        // Formatting route as lat,lng:lat,lng:....
        fun formatRouteAsQueryString(route: List<LatLng>?): String {
            // Example: points (52.5, 13.4) and (48.1, 11.6) give "52.5,13.4:48.1,11.6"; a null
            // route gives an empty string.
            return route?.joinToString(":") { combine2DoublesToString(it.latitude, it.longitude) } ?: ""
        }

        // Helper function to combine latitude and longitude with a comma
        private fun combine2DoublesToString(lat: Double, lng: Double): String {
            return "$lat,$lng"
        }

        fun sortProfiles(
            profiles: List<Profile>,
            order: List<String>?
        ): List<Profile> {
            if (order != null) {
                // Ids missing from order get index -1 and sort ahead of listed ones. Example:
                // order ["b","a"] with profiles a, b, c gives c, b, a.
                return profiles.sortedBy { order.indexOf(it.id.toString()) }
            } else {
                return sortProfilesByDefault(profiles)
            }
        }

        fun sortProfilesByDefault(
            profiles: List<Profile>
        ): List<Profile> {
            // Sorts ascending on each key, with false before true for the type checks, then
            // reverses. Current-location profiles lead, then LOCATION, ROUTE, GAS_STATION, and
            // other types come last.
            return profiles
                .sortedWith(
                    compareBy(
                        { it.currentLocation },
                        { it.type == ProfileType.LOCATION },
                        { it.type == ProfileType.ROUTE },
                        { it.type == ProfileType.GAS_STATION }
                    )
                ).asReversed()
        }

        fun filterGasStations(
            gasStations: List<GasStation>?,
            lowestPrice: Float?,
            profile: Profile,
        ): List<GasStation> {
            val filteredGasStations = mutableListOf<GasStation>()
            gasStations?.forEach { gasStation ->
                when (gasStation.getPriceCategory(lowestPrice)) {
                    PriceCategory.LOW -> if (profile.showPriceCategoryLow) filteredGasStations.add(gasStation)
                    PriceCategory.MEDIUM -> if (profile.showPriceCategoryMedium) filteredGasStations.add(gasStation)
                    PriceCategory.HIGH -> if (profile.showPriceCategoryHigh) filteredGasStations.add(gasStation)
                }
            }
            return filteredGasStations.toList()
        }

        fun sortAndFilterGasStations(
            gasStations: List<GasStation>?,
            lowestPrice: Float?,
            profile: Profile,
        ): List<GasStation>? {
            // Filtering runs first, so BEST_DEAL takes its highest price only from the stations
            // that remain.
            val filteredGasStations = filterGasStations(gasStations, lowestPrice, profile)
            return sortGasStations(
                filteredGasStations,
                profile.sortBy
            )
        }

    }

}
