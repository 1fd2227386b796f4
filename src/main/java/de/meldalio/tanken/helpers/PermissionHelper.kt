/*
 * Checks through ContextCompat whether the app holds a runtime permission, and returns true only
 * for PERMISSION_GRANTED.
 */
package de.meldalio.tanken.helpers

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionHelper {

    /**
     * A null context counts as not granted.
     */
    fun isPermissionGranted(context: Context?, permission: String): Boolean {
        return context != null &&
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
