/*
 * Reacts to a nullable consent flag: null is ignored, false requests consent and continues on the
 * success or failure path, and true sets up the map, clears consent, disables analytics and checks
 * premium.
 */
package de.meldalio.tanken.view.ui

import android.os.Bundle
import de.meldalio.tanken.helpers.AnalyticsHelper

class ShouldShowConsentObserver(
    private val activity: HomeActivity,
    private val savedInstanceState: Bundle?
) {
    fun onShouldShowConsent(shouldShowConsent: Boolean?) {
        when {
            shouldShowConsent == null -> {
                // do nothing
            }
            !shouldShowConsent -> {
                // The stored savedInstanceState is forwarded to whichever callback requestConsent
                // invokes.
                activity.requestConsent(
                    callbackOnFinished = {
                        activity.doAfterConsentAccepted(savedInstanceState)
                    },
                    callbackOnFailure = {
                        activity.doAfterConsentFailure(savedInstanceState)
                    }
                )
            }
            else -> {
                activity.initTankenMapView(savedInstanceState = savedInstanceState)
                activity.viewModel.clearConsent(activity)
                AnalyticsHelper.instance.disableAnalyticsTracking()
                activity.checkForPremiumAndStartCancellation()
            }
        }
    }
}
