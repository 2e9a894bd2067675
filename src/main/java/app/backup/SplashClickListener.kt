/*
 * Handles the splash screen's clicks, one instance per action code. Code 0 flips to the next page,
 * 1 starts a RootCheckJob on the IO dispatcher in the view model's scope, and 2 either advances
 * once all permissions are held or works through each missing grant, opening the matching settings
 * screen or system prompt. Any other code asks for a date in a DatePickerDialog whose result goes
 * to a DatePickerCallback.
 */
package app.backup

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.lifecycle.viewModelScope
import app.backup2.RootCheckJob
import id.vern.wearlevelinsight.R
import id.vern.wearlevelinsight.activity.SplashActivity
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashClickListener(
    val activity: SplashActivity,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val child = activity.binding.flipper
                child.showNext()
            }
            1 -> {
                val vm = activity.viewModel.value
                val scope = vm.viewModelScope
                // viewModelScope ties the job to the view model, so it is cancelled when the view
                // model is cleared rather than with the activity.
                scope.launch(Dispatchers.IO, block = RootCheckJob(vm))
            }
            2 -> {
                val manager = activity.permissionManager
                val granted = manager.isGranted
                if (granted) {
                    val child = activity.binding.flipper
                    child.showNext()
                } else {
                    val host = manager.activity
                    // All-files access exists only from API 30, so older versions skip this step.
                    val needsAllFiles = Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()
                    if (needsAllFiles) {
                        // Each settings intent sits in its own try block, so failing to open one
                        // screen still lets the remaining requests run.
                        try {
                            val manageIntent = Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
                            val pkgUri = "package:" + host.packageName
                            val uri = Uri.parse(pkgUri)
                            manageIntent.data = uri
                            val launchBlock = host
                            val startBlock = launchBlock
                            startBlock.startActivity(manageIntent)
                        } catch (e: Exception) {
                            val msg = "Failed to open All Files permission: " + e.message
                            Log.e("Permission", msg)
                        }
                    }
                    val canInstall = host.packageManager.canRequestPackageInstalls()
                    if (!canInstall) {
                        try {
                            val installIntent = Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES")
                            val pkgUri = "package:" + host.packageName
                            val uri = Uri.parse(pkgUri)
                            installIntent.data = uri
                            val launchBlock = host
                            val startBlock = launchBlock
                            startBlock.startActivity(installIntent)
                        } catch (e: Exception) {
                            val msg = "Failed to open unknown sources settings: " + e.message
                            Log.e("Permission", msg)
                        }
                    }
                    if (Build.VERSION.SDK_INT >= 33) {
                        val permission = "android.permission.POST_NOTIFICATIONS"
                        // Any result other than PERMISSION_GRANTED (0) counts as denied;
                        // notification permission is a runtime request only from API 33.
                        val denied = host.checkSelfPermission(permission) != 0
                        if (denied) {
                            val launcher = manager.notificationLauncher
                            launcher.launch(permission)
                        }
                    }
                    // Whatever missingPermissions reports is requested in one batch; an empty list
                    // sends no request.
                    val missing = manager.missingPermissions()
                    val hasMissing = missing.isNotEmpty()
                    if (hasMissing) {
                        val arr = missing.toTypedArray()
                        ActivityCompat.requestPermissions(host, arr, 1001)
                    }
                }
            }
            else -> {
                val cal = Calendar.getInstance()
                // The listener receives the same Calendar that supplies the initial date.
                val listener = DatePickerCallback(cal, activity)
                val year = cal.get(1)
                val month = cal.get(2)
                val day = cal.get(5)
                val dialog = DatePickerDialog(activity, listener, year, month, day)
                dialog.setTitle(activity.getString(R.string.sp_konfirm))
                // Not cancelable, so Back presses and outside taps do not close the dialog.
                dialog.setCancelable(false)
                dialog.show()
            }
        }
    }
}
