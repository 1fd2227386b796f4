/*
 * Forwards onboarding's location checks and its settings dialog to SettingsHelper, and starts
 * location updates through the repository with a timeout. startLocationUpdatesIfNecessary returns
 * null when no repository is available.
 */
package de.meldalio.tanken.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.location.Address

import androidx.lifecycle.LiveData

import de.meldalio.tanken.helpers.SettingsHelper

class OnboardingViewModel(application: Application) : BaseViewModel(application) {

    fun isLocationSettingEnabled(context: Context?) = SettingsHelper.isLocationEnabled(context)

    fun showLocationSettingsDialog(activity: Activity, requestCode: Int) =
        SettingsHelper.showSettingsDialog(activity, requestCode)

    fun startLocationUpdatesIfNecessary(context: Context): LiveData<Address>? {
        return dataRepository?.startLocationUpdatesIfNecessary(context, addTimeout = true)
    }


}
