/*
 * Holds a position as a pair of non-nullable lat and lng doubles.
 */
package de.meldalio.tanken.service.model

data class Location(
    val lat: Double,
    val lng: Double
)
