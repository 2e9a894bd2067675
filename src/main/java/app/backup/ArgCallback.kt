/*
 * Runs one of three deferred actions, chosen by mode, on two untyped arguments that are cast to
 * match that mode. Mode 0 applies a confirmed selection on the backup and restore screen, mode 1
 * reboots into recovery, and any other mode opens a release URL in a browser. Failures in modes 1
 * and 2 are caught, so invoke does not throw them to its caller.
 */
package app.backup

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import android.widget.CompoundButton
import app.util.MessageRunnable
import id.vern.wearlevelinsight.activity.BackupRestoreActivity

/**
 * A mode whose arguments are of the wrong types throws ClassCastException when invoke runs, not
 * when the object is built.
 */
class ArgCallback(
    private val firstArg: Any,
    private val mode: Int,
    private val secondArg: Any,
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                val button = firstArg as CompoundButton
                val activity = secondArg as BackupRestoreActivity
                button.isChecked = true
                activity.binding.backupSwitch.isChecked = false
                activity.adapterBackup.setAllChecked(false)
                activity.viewModel.updateSelection(true)
                activity.updateBackupVisibility()
            }
            1 -> {
                val powerManager = firstArg as PowerManager
                val context = secondArg as Context
                try {
                    // Without the REBOOT permission this throws SecurityException, which lands in
                    // the catch below.
                    powerManager.reboot("recovery")
                } catch (e: Exception) {
                    // Posting to the main looper shows the message on the UI thread whichever
                    // thread invoke ran on.
                    Handler(Looper.getMainLooper()).post(MessageRunnable(context, 5, context.getString(2131886355)))
                }
            }
            else -> {
                val updateManager = firstArg as app.update.UpdateManager
                val releaseInfo = secondArg as app.update.ReleaseInfo
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(releaseInfo.url)).apply {
                        // NEW_TASK lets startActivity work from updateManager.context even when it
                        // is not an Activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    updateManager.context.startActivity(intent)
                } catch (e: Exception) {
                    // If no app can handle the intent, the error is only logged.
                    Log.e("UpdateManager", "Error opening browser", e)
                }
            }
        }
    }
}
