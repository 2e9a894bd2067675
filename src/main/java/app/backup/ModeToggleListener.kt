package app.backup

import M0.m_2
import android.view.View
import androidx.lifecycle.viewModelScope
import app.backup2.LoadBackupsTask
import id.vern.wearlevelinsight.R
import id.vern.wearlevelinsight.activity.BackupRestoreActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ModeToggleListener(
    private val activity: BackupRestoreActivity,
) : m_2 {
    /**
     * Called for both the button losing and the one gaining the check; only the newly checked one
     * is handled, so each switch runs once.
     */
    override fun a(checkedId: Int, isChecked: Boolean) {
        val activity = activity
        if (!isChecked) return
        when (checkedId) {
            R.id.backupModeButton -> {
                activity.binding.backupPanel.visibility = View.VISIBLE
                activity.binding.restorePanel.visibility = View.GONE
                // On returning to the backup panel, the backup selection follows the current
                // select-all switch.
                activity.getViewModel().updateSelection(activity.binding.selectAllSwitch.isChecked)
                activity.binding.backupSwitch.isChecked = false
                activity.adapterBackup.setAllChecked(false)
                activity.updateBackupVisibility()
            }
            R.id.restoreModeButton -> {
                activity.binding.backupPanel.visibility = View.GONE
                activity.binding.restorePanel.visibility = View.VISIBLE
                val viewModel = activity.getViewModel()
                // Restore mode reloads the backups on the IO dispatcher each time; launch returns
                // at once, so the reset below does not wait for loading.
                viewModel.viewModelScope.launch(
                    Dispatchers.IO,
                    block = LoadBackupsTask(viewModel, null),
                )
                activity.binding.restoreSwitch.isChecked = false
                activity.adapterRestore.setAllChecked(false)
                activity.updateRestoreVisibility()
            }
        }
    }
}
