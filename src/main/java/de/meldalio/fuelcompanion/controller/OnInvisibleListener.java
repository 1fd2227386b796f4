/*
 * Callback that the settings controller's hide runs once the panel is gone.
 */
package de.meldalio.fuelcompanion.controller;

public interface OnInvisibleListener {
    void onInvisible();
}
