/*
 * Lists the four kinds a profile can have; SelectedProfile pairs one with an id.
 */
package de.meldalio.tanken.service.model

enum class ProfileType {
	LOCATION, ROUTE, GAS_STATION, UNKNOWN
}
