/*
 * Turns a confirmed backup-screen dialog into one background job over the chosen partitions. The
 * job runs in the activity view model's scope, so it ends when that model is cleared. Each job
 * gets an error listener and a callback built on the same activity.
 */
package app.backup

import androidx.lifecycle.viewModelScope
import app.backup2.backupImages
import app.backup2.deleteBackups
import app.backup2.restoreImages
import id.vern.wearlevelinsight.activity.BackupRestoreActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.Partition

/**
 * A confirmed dialog's job on the IO dispatcher: mode 0 restores the images, 1 backs up the
 * partitions, any other mode deletes the backups.
 */
class BackupConfirmAction(
    private val activity: BackupRestoreActivity,
    private val items: ArrayList<Partition>,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        val viewModel = activity.viewModel
        // Dispatchers.IO keeps the job's work off the main thread; invoke itself returns at once.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            when (mode) {
                0 -> restoreImages(viewModel, items, ErrorToastListener(activity, 0), BackupRestoreCallback(activity, 0))
                1 -> backupImages(viewModel, items, ErrorToastListener(activity, 1), BackupRestoreCallback(activity, 2))
                else -> deleteBackups(viewModel, items, ErrorToastListener(activity, 2), BackupRestoreCallback(activity, 1))
            }
        }
    }
}
