/*
 * Checks and requests the storage permissions for the device's SDK level. An Activity must be
 * attached through getInstance first, because both the check and the request dereference it with
 * !! and throw NullPointerException without it.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.utilities

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime storage permissions the app reads and writes the phone's files with: the media
 * permissions from Android 13 on, external storage before that.
 */
class PermissionsUtils {
    /**
     * The activity used for checks and requests. It is replaced on each getInstance call.
     */
    var activity: Activity? = null

    /**
     * The list is chosen once, when the object is built, from the running SDK level.
     */
    private val permissions: Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
        ) else arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

    /**
     * Creates no new object: it rebinds this one to the given activity and returns it for
     * chaining.
     */
    fun getInstance(activity: Activity): PermissionsUtils {
        this.activity = activity
        return this
    }

    /**
     * Keeps only the permissions not yet granted, so an empty list means all are granted.
     */
    private fun deniedPermissions(): List<String> = permissions.filter {
        ContextCompat.checkSelfPermission(activity!!, it) != PackageManager.PERMISSION_GRANTED
    }

    val isAllPermissionAvailable: Boolean
        get() = deniedPermissions().isEmpty()

    /**
     * Asks only for the missing permissions. When nothing is missing, no dialog appears and no
     * result callback follows.
     */
    fun requestPermissionsIfDenied() {
        val denied = deniedPermissions()
        if (denied.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity!!, denied.toTypedArray(), REQUEST_CODE)
        }
    }

    companion object {
        /**
         * The user's answer comes back to the activity's onRequestPermissionsResult with this
         * code.
         */
        private const val REQUEST_CODE = 100
    }
}
