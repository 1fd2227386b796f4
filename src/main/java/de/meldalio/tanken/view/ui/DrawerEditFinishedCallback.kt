package de.meldalio.tanken.view.ui

import de.meldalio.tanken.view.callback.SimpleCallback

/**
 * Callback executed when the profile edit (positions) is completed. Once we have the items updated with the
 * new positions, we update them in DB
 */
class DrawerEditFinishedCallback(private val activity: HomeActivity) : SimpleCallback {
    override fun onComplete() {
        activity.isDraggingProfile = false
        val profiles = activity.viewModel.getProfiles()?.value
        val changed = profiles?.filterIndexed { index, profile ->
            activity.viewModel.profiles_2?.get(index)?.let {
                it.id != profile.id
            } ?: true
        }
        if (changed?.isNotEmpty() == true) {
            activity.viewModel.profiles_2?.forEachIndexed { index, profile ->
                profile.position = index
            }
            activity.viewModel.profiles_2?.toList()?.let { unsortedProfiles ->
                // in order not to override selection we have to get its value
                val selected = activity.viewModel.getSelectedProfile()?.value
                activity.viewModel.updateProfiles(profiles = unsortedProfiles, selectedProfile = selected)
            }
        }
    }

}
