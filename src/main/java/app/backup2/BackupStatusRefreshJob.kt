/*
 * A launch block that ignores its scope and only awaits viewModel.refresh(), so it fits
 * launch(block = ...).
 */
package app.backup2

import kotlinx.coroutines.CoroutineScope

/**
 * Reloads the dashboard's readings; MainActivity runs it on every resume.
 */
class BackupStatusRefreshJob(private val viewModel: BackupStatusViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.refresh()
    }
}
