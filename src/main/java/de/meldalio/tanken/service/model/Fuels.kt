/*
 * Wraps a list of Fuel entries, which is empty by default.
 */
package de.meldalio.tanken.service.model

data class Fuels(val fuels: List<Fuel> = emptyList())
