/*
 * Passes each step text straight to the activity's progress dialog, in the shape of a suspend
 * (String) -> Unit.
 */
package app.backup

import id.vern.wearlevelinsight.activity.BackupRestoreActivity

/**
 * Shows each step of a running job in the progress dialog.
 */
class BackupStateHandler(private val activity: BackupRestoreActivity) : suspend (String) -> Unit {
    override suspend fun invoke(value: String) {
        activity.showProgressDialog(value)
    }
}
