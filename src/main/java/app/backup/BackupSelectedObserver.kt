/*
 * Copies each emitted selection list into the restore adapter and redraws it fully, then resets
 * the restore select-all switch and refreshes restore visibility.
 */
package app.backup

import id.vern.wearlevelinsight.activity.BackupRestoreActivity
import kotlinx.coroutines.flow.collectLatest

suspend fun BackupRestoreActivity.observeBackupSelected() {
    val selected = viewModel.selected
    selected.collectLatest { items ->
            adapterRestore.items = items
            adapterRestore.notifyDataSetChanged()
            binding.restoreSwitch.isChecked = false
            updateRestoreVisibility()
        }
}
