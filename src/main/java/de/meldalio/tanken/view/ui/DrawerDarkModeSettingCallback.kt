package de.meldalio.tanken.view.ui

import de.meldalio.tanken.service.model.DarkModeSetting
import de.meldalio.tanken.view.callback.ListItemClickCallback

/**
 * Callback executed when the dark mode drawer item is clicked
 */
class DrawerDarkModeSettingCallback(private val activity: HomeActivity) : ListItemClickCallback<DarkModeSetting> {
    override fun onClick(data: DarkModeSetting?) {
        data?.let { activity.sendDidToggleDarkMode()
            activity.viewModel.toggleDarkMode(it)}
    }
}
