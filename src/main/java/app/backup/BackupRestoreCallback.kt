/*
 * Reacts to selection changes and finished operations on the backup/restore screen, with one
 * instance per action code. The two-argument invoke fires when a partition's selection changes and
 * refreshes the backup list's visibility for action 0 or the restore list's otherwise. The
 * no-argument invoke runs after an operation: it posts a notice, unticks the select-all switch,
 * clears every selection in the matching adapter and refreshes visibility. The same action value
 * therefore means different lists in the two overloads: 0 is the backup list for a selection
 * change but a finished restore for completion.
 */
package app.backup

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import app.ui.showMessageDialog
import app.util.MessageRunnable
import model.Partition
import id.vern.wearlevelinsight.activity.BackupRestoreActivity

class BackupRestoreCallback(
    val activity: BackupRestoreActivity,
    val action: Int
) : Function2<Partition, Boolean, Unit>, () -> Unit {
    override fun invoke(entry: Partition, selected: Boolean) {
        when (action) {
            0 -> activity.updateBackupVisibility()
            else -> activity.updateRestoreVisibility()
        }
    }

    override fun invoke() {
        when (action) {
            0 -> {
                // Resets the restore selection and offers a reboot into recovery
                val activity = activity
                Handler(Looper.getMainLooper()).post(MessageRunnable(activity, 5, activity.getString(2131886358)))
                activity.binding.restoreSwitch.isChecked = false
                activity.adapterRestore.setAllChecked(false)
                activity.updateRestoreVisibility()

                val powerManager =
                    activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                // window can be null, and then rootView is passed to the dialog as null.
                val rootView = activity.window?.decorView?.rootView
                activity.showMessageDialog(
                    view = rootView,
                    title = activity.getString(2131886354),
                    message = activity.getString(2131886117),
                    positiveAction = ArgCallback(powerManager, 1, activity),
                )
            }
            1 -> {
                // Resets the restore selection
                val activity = activity
                Handler(Looper.getMainLooper()).post(MessageRunnable(activity, 5, activity.getString(2131886376)))
                activity.binding.restoreSwitch.isChecked = false
                activity.adapterRestore.setAllChecked(false)
                activity.updateRestoreVisibility()
            }
            else -> {
                // Shows two notices and resets the backup selection
                val activity = activity
                // Both notices go to the same main-thread queue, so they appear in the order
                // posted.
                Handler(Looper.getMainLooper()).post(MessageRunnable(activity, 5, activity.getString(2131886119)))
                Handler(Looper.getMainLooper()).post(MessageRunnable(activity, 5, activity.getString(2131886124)))
                activity.binding.backupSwitch.isChecked = false
                activity.adapterBackup.setAllChecked(false)
                activity.updateBackupVisibility()
            }
        }
    }
}
