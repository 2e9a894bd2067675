/*
 * Copies each emitted partition list into the backup adapter and redraws it fully, then resets the
 * backup select-all switch and refreshes backup visibility.
 */
package app.backup

import id.vern.wearlevelinsight.activity.BackupRestoreActivity
import kotlinx.coroutines.flow.collectLatest

suspend fun BackupRestoreActivity.observeBackupPartitions() {
    val partitions = viewModel.partitions
    partitions.collectLatest { items ->
            adapterBackup.items = items
            adapterBackup.notifyDataSetChanged()
            binding.backupSwitch.isChecked = false
            updateBackupVisibility()
        }
}
