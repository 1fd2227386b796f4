/*
 * Pairs two Location values, named as the northeast and southwest corners.
 */
package de.meldalio.tanken.service.model

data class Bounds(val northeast: Location, val southwest: Location)
