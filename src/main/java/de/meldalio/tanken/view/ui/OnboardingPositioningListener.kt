/*
 * Disables the start fragment's current-location button while a location fix is pending and
 * enables it again when the wait ends.
 */
package de.meldalio.tanken.view.ui

class OnboardingPositioningListener(private val fragment: OnboardingStartFragment) : OnboardingStartFragment.LocationPositioningListener {
    override fun startedPositioning() {
        fragment.onboardingButtonCurrentLocation?.isEnabled = false
    }

    override fun finishedPositioning() {
        fragment.onboardingButtonCurrentLocation?.isEnabled = true
    }
}
