/*
 * Handles the backup/restore screen's buttons, one instance per action code: 0 restores, 1 closes
 * the screen, 2 backs up and any other code deletes. Each branch reads the current selection from
 * the relevant adapter and, when it is non-empty, shows a confirmation dialog whose positive
 * action is a BackupConfirmAction built with that list and a third argument of 0, 1 or 2 matching
 * the branch. Restore and backup with nothing selected only post a notice instead.
 */
package app.backup

import android.os.Handler
import android.os.Looper
import android.view.View
import app.util.MessageRunnable
import app.effects.BlurEffects
import app.ui.ChartUtils
import app.ui.DialogHelper
import id.vern.wearlevelinsight.R
import id.vern.wearlevelinsight.activity.BackupRestoreActivity

class BackupRestoreClickListener(
    val activity: BackupRestoreActivity,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val host = activity
                val list = host.adapterRestore.selectedItems
                if (list.isEmpty()) {
                    val msg = host.getString(R.string.bak_pilih_restore)
                    val handler = Handler(Looper.getMainLooper())
                    handler.post(MessageRunnable(host, 5, msg))
                } else {
                    // Warn when a selected image does not match one of these partition names
                    val supportedNames = listOf("boot", "dtbo", "vbmeta", "splash", "logo")
                    // Records whether the warning opened, so the confirmation dialog only opens
                    // when every selected name passed.
                    var triggered = false
                    for (entry in list) {
                        val lower = entry.name.lowercase()
                        // Names are lowercased first, so "Boot_a" passes because "boot_a" starts
                        // with "boot", while "system_a" matches no prefix and triggers the
                        // warning.
                        val supported = supportedNames.any { lower.startsWith(it, false) }
                        if (!supported) {
                            val root = host.binding.root
                            val title = host.getString(R.string.dialog_warning)
                            val body = host.getString(R.string.restore_critical)
                            val cancel = host.getString(R.string.dialog_cancel)
                            val confirm = null
                            // This dialog is given no BackupConfirmAction, so it cannot start the
                            // restore; dismissing it clears the blur on ChartUtils.rootView.
                            val action = { BlurEffects.clearBlur(ChartUtils.rootView) }
                            DialogHelper.showMessageDialog(host, root, title, body, cancel, confirm, action)
                            triggered = true
                            // Stops at the first unsupported name, so only one warning opens even
                            // if several entries fail.
                            break
                        }
                    }
                    if (!triggered) {
                        val root = host.binding.root
                        val title = host.getString(R.string.bak_konfirm)
                        val body = host.getString(R.string.restore_ok)
                        val cancel = host.getString(R.string.dialog_restore)
                        val action = BackupConfirmAction(host, list, 0)
                        DialogHelper.showMessageDialog(host, root, title, body, cancel, onPositive = action)
                    }
                }
            }
            1 -> {
                activity.finish()
            }
            2 -> {
                val host = activity
                val list = host.adapterBackup.selectedItems
                if (list.isEmpty()) {
                    val msg = host.getString(R.string.bak_pilih)
                    val handler = Handler(Looper.getMainLooper())
                    handler.post(MessageRunnable(host, 5, msg))
                } else {
                    val root = host.binding.root
                    val title = host.getString(R.string.bak_dialogs)
                    val cancel = host.getString(R.string.bak_destination)
                    // The message joins the destination text, the item count and the item label
                    // with spaces, e.g. three selected partitions give "<destination> 3 <item>".
                    val sb = StringBuilder(cancel)
                    sb.append(' ')
                    sb.append(list.size)
                    sb.append(' ')
                    sb.append(host.getString(R.string.bak_item))
                    val confirm = sb.toString()
                    val action3 = BackupConfirmAction(host, list, 1)
                    DialogHelper.showMessageDialog(host, root, title, confirm, onPositive = action3)
                }
            }
            else -> {
                val host = activity
                // Deletion works on the restore adapter's selection; with nothing selected the tap
                // does nothing and posts no notice.
                val list = host.adapterRestore.selectedItems
                if (list.isNotEmpty()) {
                    val root = host.binding.root
                    val title = host.getString(R.string.bak_delete)
                    // The count is placed between the two strings with no added spaces, so any
                    // spacing must come from the resources.
                    val body = host.getString(R.string.bak_delete_issue) + list.size + host.getString(R.string.bak_delete_suffix)
                    val cancel = host.getString(R.string.bak_delete_ok)
                    val confirm = host.getString(R.string.bak_cancel)
                    val action = BackupConfirmAction(host, list, 2)
                    DialogHelper.showMessageDialog(host, root, title, body, cancel, confirm, action)
                }
            }
        }
    }
}
