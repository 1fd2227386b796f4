package de.meldalio.tanken.view.callback

/**
 * implementing class is notified when the user taps on the map
 */
interface MapClickCallback {
    /**
     * Carries no coordinates; only the fact of a tap is reported.
     */
    fun onMapClick()
}
