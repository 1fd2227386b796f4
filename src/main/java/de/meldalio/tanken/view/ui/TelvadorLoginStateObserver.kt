/*
 * On each TelvaDor login state change, rebuilds the drawer data with the new logged-in flag plus
 * the current profiles, selection and settings.
 */
package de.meldalio.tanken.view.ui

import de.meldalio.tanken.view.epoxy.controller.datamodels.HomeProfilesFlags

class TelvadorLoginStateObserver(private val activity: HomeActivity) {
    fun onLoginStateChanged(state: Boolean) {
        // The add-current option shows only when no profile has currentLocation true; a null
        // profile list also counts as none.
        activity.homeProfilesController.setData(
            activity.viewModel.profiles_2,
            activity.viewModel.getSelectedProfile()?.value?.id,
            HomeProfilesFlags(
                shouldShowAddCurrent = (activity.viewModel.profiles_2?.firstOrNull { it.currentLocation == true } == null),
                shouldShowNewLabel = activity.viewModel.isNewFeatureLabelEnabled(),
                isUserSubscribed = activity.viewModel.isSubscriptionActive(),
                isTelvaDorUserLoggedIn = state
            ),
            activity.viewModel.getAppSettings()
        )
    }
}
