package de.meldalio.fuelcompanion.activities;

/**
 * Listener for user touches on the screen
 */
public interface OnUserInteractionListener {
    /**
     * Called when the user touched the screen
     */
    void onUserInteraction();
}
