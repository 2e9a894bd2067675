package app.backup

import app.model.BackupEntry
import id.vern.wearlevelinsight.activity.BackupRestoreActivity

class BackupRestoreCallback(
    val activity: BackupRestoreActivity,
    val action: Int
) : Function2<BackupEntry, Boolean, Unit> {
    /**
     * entry and selected are ignored. action 0 refreshes the backup view and any other value
     * refreshes restore.
     */
    override fun invoke(entry: BackupEntry, selected: Boolean) {
        when (action) {
            0 -> activity.updateBackupVisibility()
            else -> activity.updateRestoreVisibility()
        }
    }
}
