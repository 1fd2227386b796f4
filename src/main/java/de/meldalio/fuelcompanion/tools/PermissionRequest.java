/*
 * Holds a permission name and an optional result listener under a random request id, so a
 * permission result can be matched back to the request that asked for it.
 */
package de.meldalio.fuelcompanion.tools;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.meldalio.fuelcompanion.views.profile.OnPermissionResultListener;

import java.util.Random;

public class PermissionRequest {
    private static final int MAX_REQUEST_ID = 65535;
    private int id;
    @NonNull
    private String permission;
    @Nullable
    private OnPermissionResultListener listener;

    public PermissionRequest(@NonNull String permission, @Nullable OnPermissionResultListener listener) {
        // nextInt(65535) yields 0 to 65534, which keeps the id within 16 bits.
        this.id = new Random().nextInt(MAX_REQUEST_ID);
        this.permission = permission;
        this.listener = listener;
    }

    public int getId() {
        return id;
    }

    @NonNull
    public String getPermission() {
        return permission;
    }

    @Nullable
    public OnPermissionResultListener getListener() {
        return listener;
    }
}
