/*
 * Deletes a drawer profile by id, first handing the selection to a neighbouring profile if the
 * deleted one was selected and shifting later profiles up one position, then removing the id
 * through the view model.
 */
package de.meldalio.tanken.view.ui

import de.meldalio.tanken.service.model.ProfileType
import de.meldalio.tanken.service.model.SelectedProfile
import de.meldalio.tanken.view.callback.List2ItemClickCallback

/**
 * Callback executed when profile(s) have to be deleted
 */
class DrawerDeleteItemsClickCallback(private val activity: HomeActivity) : List2ItemClickCallback<ProfileType, Long> {
    override fun onClick(data1: ProfileType, data2: Long) {
        val profiles = activity.viewModel.getProfiles()?.value
        profiles?.let { listAll ->
            val profile = listAll.find { it.id == data2 }
            profile?.let { deletedProfile ->
                val toBeClearedSelected = activity.viewModel.isProfileSelected(profile = deletedProfile)
                val selectedProfile = if (toBeClearedSelected) {
                    val indexOfDeleted = listAll.indexOf(deletedProfile)
                    // Next profile first, else the previous one; if it was the only profile both
                    // lookups are null and the new selection is null.
                    val newSelectedProfile = listAll.getOrNull(indexOfDeleted + 1) ?: listAll.getOrNull(indexOfDeleted - 1)
                    newSelectedProfile?.let {
                        SelectedProfile(
                            id = it.id,
                            type = it.type
                        )
                    }
                } else {
                    null
                }
                // move all the remaining in their positions
                val remaining = listAll.filter { (it.position ?: 0) > (deletedProfile.position ?: 0) }
                // E.g. deleting position 1 turns later positions 2 and 3 into 1 and 2; a null
                // position is compared as 0 and stays null.
                remaining.forEach { item ->
                    item.position = item.position?.minus(1)
                }
                activity.viewModel.updateProfiles(profiles = remaining, selectedProfile = selectedProfile)
            }
        }
        // Runs even when the list is null or the id is not found, in which case positions and
        // selection are not updated.
        activity.viewModel.deleteProfiles(profilesIdList = mutableListOf(data2))
    }
}
