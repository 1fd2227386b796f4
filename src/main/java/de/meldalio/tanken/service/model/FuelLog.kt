/*
 * One fuel purchase; price per liter and volume may be null, but total price may not.
 */
package de.meldalio.tanken.service.model

import java.util.Calendar

data class FuelLog(var id: Int = 0, val gasStation: String, val fuelType: String, val pricePerLiter: Float?, val volumeInLiter: Float?, val totalPrice: Float, val time: Calendar, var isSampleData: Boolean = false)
