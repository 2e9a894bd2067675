/*
 * Checks and requests a fixed set of runtime permissions chosen by SDK level, plus all-files
 * access from API 30, for one activity.
 */
package permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

/**
 * Storage access the backups need: the runtime permissions below, and from API 30 all-files
 * access. Must be built in onCreate, before the activity starts, for the launcher to register.
 */
class PermissionManager(val activity: AppCompatActivity) {
    /**
     * Registering here, in the constructor, is why this must be built early; the grant result is
     * ignored, so callers read isGranted again.
     */
    val notificationLauncher: ActivityResultLauncher<String> =
        activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    /**
     * Chosen once at construction: API 33 and up ask only for notifications, older levels for
     * external storage read and write.
     */
    private val runtimePermissions = if (Build.VERSION.SDK_INT >= 33) {
        listOf(Manifest.permission.POST_NOTIFICATIONS)
    } else {
        listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    val isGranted: Boolean
        get() = hasAllPermissions()

    fun missingPermissions(): List<String> =
        runtimePermissions.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }

    /**
     * Both checks must pass; below API 30 the all-files part is skipped, so the runtime list alone
     * decides.
     */
    fun hasAllPermissions(): Boolean =
        missingPermissions().isEmpty() && (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager())

    fun requestPermissions(host: Activity) {
        val missing = missingPermissions()
        // Only missing permissions are asked for, and no request is made when none are missing;
        // 1001 is the request code the host receives back.
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(host, missing.toTypedArray(), 1001)
    }
}
