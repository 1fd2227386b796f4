package de.meldalio.tanken.view.ui

import de.meldalio.tanken.service.model.Profile
import de.meldalio.tanken.view.callback.ListItemClickCallback

/**
 * Callback executed when an item in the drawer profiles is clicked.
 * This will set the profile as selected and hide the drawer
 */
class DrawerItemClickCallback(private val activity: HomeActivity) : ListItemClickCallback<Profile> {
    override fun onClick(data: Profile?) {
        if (!activity.viewModel.isProfileSelected(profile = data)) {
            activity.viewModel.setSelectedProfile(selectedProfile = data?.toSelectedProfile())
        }
        activity.closeNavigationDrawer()
    }
}
