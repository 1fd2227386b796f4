package de.meldalio.tanken.view.callback

/**
 * implementing class is notified when the user performs a gesture on the map
 */
interface MapGestureCallback {
    /**
     * The gesture type isn't passed; every gesture produces the same call.
     */
    fun onGesture()
}
