/*
 * Clears the loading flag and reports an error only when a delete failed and nothing was deleted,
 * so partial deletions count as success.
 */
package app.backup2

import kotlin.jvm.internal.Ref

suspend fun deleteBackupsFailureCheck(
  viewModel: PartitionBackupViewModel,
  hadError: Ref.BooleanRef,
  count: Ref.IntRef,
  onError: (String) -> Unit,
  onSuccess: () -> Unit,
) {
  viewModel.loadingState.value = false
  if (hadError.element && count.element == 0) {
    onError("Failed to delete selected backups.")
  } else {
    onSuccess()
  }
}
