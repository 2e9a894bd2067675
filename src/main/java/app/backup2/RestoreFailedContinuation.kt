/*
 * Ends a restore run by clearing the loading flag and progress text, then calls onError if a
 * restore failed and onSuccess otherwise.
 */
package app.backup2

import kotlin.jvm.internal.Ref

suspend fun restoreFailedContinuation(
  viewModel: PartitionBackupViewModel,
  hadError: Ref.BooleanRef,
  onError: (String) -> Unit,
  onSuccess: () -> Unit,
) {
  viewModel.loadingState.value = false
  viewModel.pathState.value = ""
  if (hadError.element) {
    onError("Restore Failed/Interrupted!")
  } else {
    onSuccess()
  }
}
