/*
 * Callback through which a view asks its host to request a runtime permission.
 */
package de.meldalio.fuelcompanion.views.profile;

import android.support.annotation.NonNull;

import de.meldalio.fuelcompanion.tools.PermissionRequest;

public interface OnPermissionRequestListener {
    void requestPermission(@NonNull PermissionRequest permissionRequest);
}
