package de.meldalio.tanken.view.ui

import de.meldalio.tanken.view.epoxy.controller.datamodels.HomeProfilesFlags

class TelvadorLoginStateObserver(private val activity: HomeActivity) {
    fun onLoginStateChanged(state: Boolean) {
        activity.homeProfilesController.setData(
            profiles = activity.viewModel.profiles_2,
            selectedId = activity.viewModel.selectedProfile?.value?.id,
            homeProfilesFlags = HomeProfilesFlags(
                pullToRefreshLocation = (activity.viewModel.profiles_2?.firstOrNull { it.currentLocation == true } == null),
                isNewFeatureLabel = activity.viewModel.isNewFeatureLabelEnabled,
                isPremium = activity.viewModel.isSubscriptionActive,
                isTelvaDorLoggedIn = state
            ),
            activity.viewModel.appSettings
        )
    }
}
