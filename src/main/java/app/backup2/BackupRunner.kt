/*
 * Copies each given partition to a same-named .img file in the view model's backup directory using
 * root dd, and updates the progress text for each partition. The first failing copy sets the
 * shared error flag and stops the loop. Only a fully successful run records the backup time in
 * preferences. Completion is then handed to backupFailedContinuation on the main dispatcher.
 */
package app.backup2

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.Partition
import com.topjohnwu.superuser.Shell
import java.io.File
import kotlin.jvm.internal.Ref

suspend fun backupImages(
  viewModel: PartitionBackupViewModel,
  partitions: ArrayList<Partition>,
  onError: (String) -> Unit,
  onSuccess: () -> Unit,
) {
  viewModel.loadingState.value = true

  // Reconstruct dir to ensure existence before writing
  val dir = File(viewModel.backupDir)
  if (!dir.exists() && !dir.mkdirs()) viewModel.getPathChannel.value = InvalidParent(dir.path, dir.parent)

  val hadError = Ref.BooleanRef()
  var count = 0

  for (partition in partitions) {
    count++
    viewModel.pathState.value = "Backing up ${partition.name} ($count/${partitions.size})..."

    val img = File(dir, partition.name + ".img")

    // Copy the raw partition into the image file as root
    val ddCmd = "dd if=${shellQuote(partition.path)} of=${shellQuote(img.path)} bs=4M"
    // The whole dd command is quoted again so that su receives it as a single -c argument.
    val cmd = "su -mm -c ${shellQuote(ddCmd)}"

    val result = Shell.cmd(cmd).exec()
    if (result.code != 0) {
      Log.e("ShellUtils", "Command failed: $cmd")
    }

    if (!result.isSuccess) {
      hadError.element = true
      break
    }
  }

  if (!hadError.element) {
    viewModel.prefs.edit().putLong("last_backup_time", System.currentTimeMillis()).apply()
  }
  withContext(Dispatchers.Main) {
    backupFailedContinuation(viewModel, hadError, onError, onSuccess)
  }
}

/**
 * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads it
 * literally; for example, it's becomes 'it'\''s'.
 */
private fun shellQuote(value: String): String = "'" + value.replace("'", "'\\''") + "'"
