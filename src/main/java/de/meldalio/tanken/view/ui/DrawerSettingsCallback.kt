/*
 * Routes a click on a drawer settings entry to the matching action on the home activity, its view
 * model or the consent helper.
 */
package de.meldalio.tanken.view.ui

import de.meldalio.tanken.helpers.ConsentAndCPHelper
import de.meldalio.tanken.view.callback.ListItemClickCallback
import de.meldalio.tanken.view.epoxy.controller.HomeProfilesController.SettingsType
import timber.log.Timber

/**
 *  Callback executed when SettingsType item in the drawer profiles is clicked.
 */
class DrawerSettingsCallback(private val activity: HomeActivity) : ListItemClickCallback<SettingsType> {
    override fun onClick(data: SettingsType?) {
        when (data) {
            null -> {
                // A null entry only logs an error.
                Timber.e("Home Activity: HomeProfiles Settings type is null")
            }
            SettingsType.WHATS_NEW -> {
                activity.showWhatsNew()
            }
            SettingsType.FEEDBACK -> {
                activity.reportProblem()
            }
            SettingsType.PRIVACY -> {
                activity.displayPrivacy()
            }
            SettingsType.IMPRESSUM -> {
                activity.openImpressum()
            }
            SettingsType.DARK_MODE -> {
                // The theme is not switched here; this only calls the view model's expand change,
                // while choosing a dark mode option goes through the separate dark mode setting
                // callback.
                activity.viewModel.changeDarkModeExpandValue()
            }
            SettingsType.MONTHLY_LOG -> {
                activity.sendDidOpenMonthlyLog()
                activity.displayMonthlyLogFragment()
                // Sets returnToNavDrawer, as the premium entry and new profile creation also do
                // after opening their screen.
                activity.returnToNavDrawer = true
            }
            SettingsType.PREMIUM -> {
                activity.displayPremiumFragment("Menu")
                activity.returnToNavDrawer = true
            }
            SettingsType.ALERT -> {
                activity.openAlert()
            }
            SettingsType.PRIVACY_MANAGER -> {
                activity.openPrivacyManager()
            }
            // The version entry has no click action.
            SettingsType.VERSION_NAME -> {}
            SettingsType.TELVADOR -> {
                // The current login state picks the action: when logged in it logs out, otherwise
                // it starts a login with the activity.
                if (ConsentAndCPHelper.telvadorLoginState.value) {
                    ConsentAndCPHelper.logoutFromTelvaDor()
                } else {
                    ConsentAndCPHelper.telvaDorLogin(activity = activity)
                }
            }
            SettingsType.TELVADOR_DASHBOARD -> {
                activity.viewModel.openTelvaDorDashboard(context = activity)
            }
        }
    }
}
