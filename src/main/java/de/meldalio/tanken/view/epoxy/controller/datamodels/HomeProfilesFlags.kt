/*
 * Bundles four boolean flags into one value with generated equality and copy.
 */
package de.meldalio.tanken.view.epoxy.controller.datamodels

data class HomeProfilesFlags (
        val shouldShowAddCurrent: Boolean,
        val shouldShowNewLabel: Boolean,
        val isUserSubscribed: Boolean,
        val isTelvaDorUserLoggedIn: Boolean
)
