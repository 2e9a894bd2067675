/*
 * Deletes the backup image at each partition's path, counting successes and flagging failures;
 * files that are already missing count as neither. It then reloads the backup list in the
 * background and reports the outcome on the main dispatcher.
 */
package app.backup2

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Partition
import java.io.File
import kotlin.jvm.internal.Ref

suspend fun deleteBackups(
  viewModel: PartitionBackupViewModel,
  partitions: ArrayList<Partition>,
  onError: (String) -> Unit,
  onSuccess: () -> Unit,
) {
  viewModel.loadingState.value = true
  var hadError = Ref.BooleanRef()
  val count = Ref.IntRef()

  for (p in partitions) {
    val file = File(p.path)
    if (file.exists()) {
      if (file.delete()) count.element++ else hadError.element = true
    }
  }
  viewModel.viewModelScope.launch(Dispatchers.IO) { loadBackups(viewModel) }
  withContext(Dispatchers.Main) {
    deleteBackupsFailureCheck(viewModel, hadError, count, onError, onSuccess)
  }
}
