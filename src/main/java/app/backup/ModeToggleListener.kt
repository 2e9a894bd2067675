/*
 * Switches the backup and restore screen between its two panels when a toggle button becomes
 * checked. Backup syncs the selection flag from the mode switch and clears every backup choice.
 * Restore reloads the backup list on the IO dispatcher and clears every restore choice.
 */
package app.backup

import android.view.View
import androidx.lifecycle.viewModelScope
import app.backup2.loadBackups
import com.google.android.material.button.MaterialButtonToggleGroup
import id.vern.wearlevelinsight.R
import id.vern.wearlevelinsight.activity.BackupRestoreActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ModeToggleListener(
    private val activity: BackupRestoreActivity,
) : MaterialButtonToggleGroup.OnButtonCheckedListener {
    override fun onButtonChecked(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
        val activity = activity
        // The group also reports buttons being unchecked; ignoring those keeps each switch from
        // acting twice.
        if (!isChecked) return
        when (checkedId) {
            R.id.backupBtn -> {
                activity.binding.backupPanel.visibility = View.VISIBLE
                activity.binding.restorePanel.visibility = View.GONE
                activity.viewModel.updateSelection(activity.binding.modeSwitch.isChecked)
                activity.binding.backupSwitch.isChecked = false
                activity.adapterBackup.setAllChecked(false)
                activity.updateBackupVisibility()
            }
            R.id.restoreBtn -> {
                activity.binding.backupPanel.visibility = View.GONE
                activity.binding.restorePanel.visibility = View.VISIBLE
                val viewModel = activity.viewModel
                // The load runs in viewModelScope, so it outlives this listener. The resets below
                // do not wait for it.
                viewModel.viewModelScope.launch(
                    Dispatchers.IO,
                    block = { loadBackups(viewModel) },
                )
                activity.binding.restoreSwitch.isChecked = false
                activity.adapterRestore.setAllChecked(false)
                activity.updateRestoreVisibility()
            }
        }
    }
}
