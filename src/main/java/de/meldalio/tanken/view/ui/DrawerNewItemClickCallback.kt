package de.meldalio.tanken.view.ui

import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.view.callback.ListItemClickCallback

/**
 * Callback executed when the item to create a new profile is clicked
 */
class DrawerNewItemClickCallback(private val activity: HomeActivity) : ListItemClickCallback<ProfileType> {
    override fun onClick(data: ProfileType?) {
        activity.startNewProfileCreation(profileType = data)
        activity.closeNavigationDrawer()
        activity.returnToNavDrawer = true
    }
}
