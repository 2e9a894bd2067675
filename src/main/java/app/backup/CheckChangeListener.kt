/*
 * Handles switch changes on the backup and restore screen, dispatching on mode. Mode 0 drives the
 * view model's selection flag. Turning it off clears every backup choice. A change made in code
 * applies at once, while a user tap is reverted and re-applied only from the dialog's positive
 * button. Modes 1 and 2 are the backup and restore select-all switches. They push their state to
 * every item only when the user pressed them, so resets made in code leave item checks alone.
 */
package app.backup

import android.view.KeyEvent
import android.widget.CompoundButton
import app.ui.showMessageDialog
import id.vern.wearlevelinsight.activity.BackupRestoreActivity

/**
 * target is cast per mode: modes 0 to 2 need a BackupRestoreActivity; a wrong pairing throws
 * ClassCastException.
 */
class CheckChangeListener(
    private val target: KeyEvent.Callback,
    private val mode: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                val activity = target as BackupRestoreActivity
                // Unchecking needs no confirmation: selection becomes false and all backup items
                // are cleared.
                if (!isChecked) {
                    val binding = activity.binding
                    binding.backupSwitch.isChecked = false
                    activity.adapterBackup.setAllChecked(false)
                    activity.viewModel.updateSelection(false)
                    activity.updateBackupVisibility()
                    return
                }
                // isPressed is false for changes made in code, such as positiveAction setting
                // isChecked to true. That re-entry applies here directly instead of opening the
                // dialog again.
                if (!button.isPressed) {
                    activity.viewModel.updateSelection(true)
                    activity.updateBackupVisibility()
                    return
                }
                // A user tap only takes effect after confirmation
                button.isChecked = false
                // Reverting the switch above re-enters this listener with isChecked false, so the
                // selection is already false while the dialog is open.
                activity.showMessageDialog(
                    view = activity.binding.root,
                    title = activity.getString(2131886407),
                    message = activity.getString(2131886391),
                    positiveText = activity.getString(2131886193),
                    negativeText = activity.getString(2131886206),
                    positiveAction = { button.isChecked = true; activity.binding.backupSwitch.isChecked = false; activity.adapterBackup.setAllChecked(false); activity.viewModel.updateSelection(true); activity.updateBackupVisibility() },
                )
            }
            1 -> {
                val activity = target as BackupRestoreActivity
                val binding = activity.binding
                val adapterBackup = activity.adapterBackup
                // Only a user press sets every item. The observers' resets to false just refresh
                // visibility.
                if (binding.backupSwitch.isPressed) {
                    adapterBackup.setAllChecked(isChecked)
                    activity.updateBackupVisibility()
                } else {
                    activity.updateBackupVisibility()
                }
            }
            2 -> {
                val activity = target as BackupRestoreActivity
                // Follows the same press rule as mode 1, for the restore list.
                if (button.isPressed) activity.adapterRestore.setAllChecked(isChecked)
                activity.updateRestoreVisibility()
            }
        }
    }
}
