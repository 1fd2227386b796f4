/*
 * Callbacks an editor uses to report a saved profile or a dismissal.
 */
package de.meldalio.fuelcompanion.views.profile;

public interface OnFinishListener {
    void onEditFinish();
    void onDismiss();
}
