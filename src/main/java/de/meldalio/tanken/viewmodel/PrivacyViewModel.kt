/*
 * Exposes the tracking opt-out flag to the UI and flips it through TrackingHelper, which persists
 * the choice and stops or restarts tracking.
 */
package de.meldalio.tanken.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import de.meldalio.tanken.helpers.TrackingHelper

class PrivacyViewModel(
    application: Application
) : AndroidViewModel(application) {

    fun didUserOptOut(): Boolean = TrackingHelper.getOptOutState()

    fun toggleOptOut() {
        // Inverts the current in-memory flag; opting back in starts new tracking sessions.
        TrackingHelper.setOptOutState(getApplication(), !TrackingHelper.getOptOutState())
    }
}
