/*
 * Holds one fuel station as Gson reads it, with SerializedName mapping the JSON keys ident,
 * is_open and opening_times. Every price method reads the first entry of fuels as the primary
 * fuel. getBestDealIndex scores that fuel against a highest price and stores the score in the
 * mutable bbi. getPriceCategory sorts its price difference from another price into a bucket.
 */
package de.meldalio.tanken.service.model

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class GasStation(

    val brand: String? = "",
    val city: String? = "",
    val distance: String? = "",
    var fuels: List<Fuel> = emptyList(),
    @SerializedName("ident") val id: String? = "",
    @SerializedName("is_open") val isOpen: Boolean = false,
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val name: String? = "",
    @SerializedName("opening_times") val openingTimes: List<OpeningTime> = emptyList(),
    val services: String? = "",
    val street: String? = "",
    val zip: String? = "",
    var isFavorite: Boolean? = null,
    var bbi: Double = 0.0


) {

    companion object {
        const val DEFAULT_DISTANCE = 0.0F
        const val DIESEL_FUEL_CONSUMPTION = 0.06
        const val SUPER_FUEL_CONSUMPTION = 0.09
        const val PRICE_CATEGORY_LIMIT_LOW_INCLUSIVE = 0.02
        const val PRICE_CATEGORY_LIMIT_MEDIUM_INCLUSIVE = 0.06
        const val SERVICES_STRING_DELIMITER = ","
    }

    enum class PriceCategory {
        LOW,
        MEDIUM,
        HIGH
    }

    /**
     * A null or blank distance gives 0, while text that is not a number throws
     * NumberFormatException.
     */
    fun distanceAsFloat(): Float = if (distance.isNullOrBlank()) DEFAULT_DISTANCE else distance.toFloat()

    fun getPrimaryFuel(): Fuel? = fuels.getOrNull(0)

    /**
     * With no fuels the price reads as 0, which every later price calculation uses as is.
     */
    fun getPrimaryFuelPrice(): Float = fuels.getOrNull(0)?.price ?: 0.0f

    /**
     * An empty list gives false here, where all alone would give true.
     */
    fun isOpenNonStop(): Boolean = openingTimes.isNotEmpty() &&
            openingTimes.all { openingTime -> openingTime.isNonStop }

    fun isServicesEmpty(): Boolean = services.isNullOrBlank() || services.split(SERVICES_STRING_DELIMITER).isEmpty()

    // Weighs the saving against the highest price by the cost of the fuel spent driving to the station
    fun getBestDealIndex(highestPrice: Float?): Double {
        val fuelConsumption = when {
            // The match is case-sensitive, so "diesel" in lowercase gets the Super rate.
            getPrimaryFuel()?.kind.equals("Diesel", ignoreCase = false) -> DIESEL_FUEL_CONSUMPTION
            else -> SUPER_FUEL_CONSUMPTION
        }
        // A null highestPrice leaves bbi at its last value, 0.0 at first, and returns it
        // unchanged.
        if (highestPrice != null) {
            // Example, diesel: highest 1.60, price 1.50, distance 10 gives (4.0 - 0.9)² - 10 =
            // -0.39. Squaring keeps the sign, so a net loss scores below a net gain.
            val netSaving = 40 * (highestPrice - getPrimaryFuelPrice()) - distanceAsFloat() * fuelConsumption * getPrimaryFuelPrice()
            bbi = netSaving * Math.abs(netSaving) - distanceAsFloat()
        }
        return bbi
    }




    fun getPriceCategory(otherPrice :Float?): PriceCategory  {
        // Building from toString keeps float binary error out, so 1.55 minus 1.53 gives exactly
        // 0.02, which counts as LOW because the limit is inclusive.
        val currentFuelPrice = BigDecimal(getPrimaryFuelPrice().toString())
        // A null price compares against 0, so any price above 0.06 lands in HIGH.
        val otherFuelPrice = BigDecimal((otherPrice ?: 0.0f).toString())
        val priceDifference = currentFuelPrice.subtract(otherFuelPrice)

            // The difference is current minus other, so a cheaper current price is negative and
            // gives LOW.
            return when {
                priceDifference <= PRICE_CATEGORY_LIMIT_LOW_INCLUSIVE.toBigDecimal() -> PriceCategory.LOW
                priceDifference <= PRICE_CATEGORY_LIMIT_MEDIUM_INCLUSIVE.toBigDecimal() -> PriceCategory.MEDIUM
                else -> PriceCategory.HIGH
            }
    }

    fun getPriceCategory(other: GasStation?): PriceCategory  {
        return getPriceCategory(other?.getPrimaryFuelPrice())
    }
}
