/*
 * Ends a backup run by clearing the loading flag and progress text, then reports failure or
 * success through the callbacks.
 */
package app.backup2

import kotlin.jvm.internal.Ref

suspend fun backupFailedContinuation(
  viewModel: PartitionBackupViewModel,
  hadError: Ref.BooleanRef,
  onError: (String) -> Unit,
  onSuccess: () -> Unit,
) {
  viewModel.loadingState.value = false
  viewModel.pathState.value = ""
  if (hadError.element) {
    onError("Backup Failed!")
  } else {
    onSuccess()
  }
}
