/*
 * Pairs a profile id with its ProfileType to name the selected profile.
 */
package de.meldalio.tanken.service.model

data class SelectedProfile(
    val id: Long,
    val type: ProfileType
)
