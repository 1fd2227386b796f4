/*
 * Lets activities ask for runtime permissions and get the answer as LiveData. Each request method
 * stores a fresh MutableLiveData in permissionRequestData and returns it. The answer is posted
 * from onRequestPermissionsResult, which the system calls after its dialog, or which the method
 * calls itself when the permission is already held. Only one holder is kept, so a second request
 * made before the first answer takes over the result, and the earlier LiveData never receives a
 * value.
 */
package de.meldalio.tanken.view.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import de.meldalio.tanken.helpers.PermissionHelper

abstract class BaseActivity: AppCompatActivity() {

    companion object {
        const val REQUEST_CODE_ASK_PERMISSIONS = 1
        const val REQUEST_CODE_ASK_LOCATION_PERMISSIONS = 2
        const val REQUEST_CODE_LOCATION_SETTINGS = 40
        const val REQUEST_CODE_LOCATION_SETTINGS_FROM_ADD_CURRENT_LOCATION = 41
        const val REQUEST_CODE_CREATE_FILE_INTENT = 50
    }

    /**
     * Holds the LiveData of the latest request only; onRequestPermissionsResult posts to it.
     */
    private var permissionRequestData : MutableLiveData<Boolean>? = null


    fun requestLocationPermissions() : LiveData<Boolean> {
        val requiredPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                                          Manifest.permission.ACCESS_COARSE_LOCATION)

        val returnData = MutableLiveData<Boolean>()
        permissionRequestData = returnData

        // Fine or coarse location alone counts as granted, so the dialog appears only when neither
        // is held.
        var permissionsGranted: Boolean =
            ContextCompat.checkSelfPermission(this, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, requiredPermissions[1]) == PackageManager.PERMISSION_GRANTED

        if (!permissionsGranted) {
            ActivityCompat.requestPermissions(this, requiredPermissions, BaseActivity.REQUEST_CODE_ASK_LOCATION_PERMISSIONS)
        } else {
            // Passes empty grantResults on purpose. The handler rechecks each permission itself
            // rather than reading grantResults, so it still posts true.
            this.onRequestPermissionsResult(BaseActivity.REQUEST_CODE_ASK_LOCATION_PERMISSIONS,
                                            requiredPermissions, intArrayOf())
        }

        return returnData
    }

    fun requestPermission(permission: String): LiveData<Boolean> {
        val returnData = MutableLiveData<Boolean>()
        permissionRequestData = returnData

        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            this.onRequestPermissionsResult(REQUEST_CODE_ASK_PERMISSIONS,
                                            arrayOf(permission), intArrayOf())
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(permission), REQUEST_CODE_ASK_PERMISSIONS)
        }

        return returnData
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Generic requests need every listed permission granted: one denial among them posts
            // false.
            BaseActivity.REQUEST_CODE_ASK_PERMISSIONS -> {
                var permissionGranted = true

                permissions.forEach {
                    if (!PermissionHelper.isPermissionGranted(this, it)) {
                        permissionGranted = false
                    }
                }

                permissionRequestData?.postValue(permissionGranted)
            }
            // Location requests need any one of the listed permissions, matching the either-or
            // check in requestLocationPermissions. Other request codes post nothing.
            BaseActivity.REQUEST_CODE_ASK_LOCATION_PERMISSIONS -> {
                var permissionGranted = false

                permissions.forEach {
                    if (PermissionHelper.isPermissionGranted(this, it)) {
                        permissionGranted = true
                    }
                }

                // postValue delivers on the main thread later, so observers never receive the
                // answer before the LiveData has been returned to the caller.
                permissionRequestData?.postValue(permissionGranted)
            }
        }
    }
}
