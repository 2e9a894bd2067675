/*
 * Feeds each path value from the activity's view model to BackupStateHandler, cancelling
 * unfinished handling whenever a newer value arrives.
 */
package app.backup

import id.vern.wearlevelinsight.activity.BackupRestoreActivity

import kotlinx.coroutines.flow.collectLatest

suspend fun BackupRestoreCoroutine(activity: BackupRestoreActivity) {
        val i = BackupRestoreActivity.INITIAL_VALUE
        activity.viewModel.path.collectLatest(BackupStateHandler(activity))
    }
