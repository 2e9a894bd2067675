/*
 * Collects the view model's loading flow into a LoadingStateCollector until the caller's coroutine
 * is cancelled.
 */
package app.backup

import id.vern.wearlevelinsight.activity.BackupRestoreActivity
import kotlinx.coroutines.flow.collectLatest

suspend fun BackupRestoreActivity.observeBackupLoading() {
    val loading = viewModel.loading
    loading.collectLatest(LoadingStateCollector(2, null))
}
