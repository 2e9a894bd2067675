/*
 * Writes each selected .img file back to the block device of the same name under
 * /dev/block/bootdevice/by-name, using root dd and showing progress text for each item. An image
 * whose block device is not found by ls is skipped silently. A failing dd sets the error flag and
 * stops the loop. The outcome goes to restoreFailedContinuation on the main dispatcher.
 */
package app.backup2

import android.util.Log
import device.info.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.Partition
import com.topjohnwu.superuser.Shell
import kotlin.jvm.internal.Ref

suspend fun restoreImages(
  viewModel: PartitionBackupViewModel,
  partitions: ArrayList<Partition>,
  onError: (String) -> Unit,
  onSuccess: () -> Unit,
) {
  viewModel.loadingState.value = true
  var hadError = Ref.BooleanRef()

  var count = 0

  for (partition in partitions) {
    count++
    viewModel.pathState.value = "Restoring ${partition.name} ($count/${partitions.size})..."

    // Image file name without the extension is the partition name
    val mappedPartitionName = partition.name.removeSuffix(".img")

    // For example, boot.img maps to /dev/block/bootdevice/by-name/boot.
    val blockPath = "/dev/block/bootdevice/by-name/$mappedPartitionName"

    // Verify block device exists
    val checkCmd = "ls ${shellQuote(blockPath)}"
    val check = DeviceInfo.runCommand(checkCmd)
    if (check.isSuccess) {

      val ddCmd = "dd if=${shellQuote(partition.path)} of=${shellQuote(blockPath)} bs=4M"
      val cmd = "su -mm -c ${shellQuote(ddCmd)}"
      val result = Shell.cmd(cmd).exec()
      if (result.code != 0) Log.e("ShellUtils", "Command failed: $cmd")

      if (!result.isSuccess) {
        hadError.element = true
        break
      }
    }
  }
  withContext(Dispatchers.Main) {
    restoreFailedContinuation(viewModel, hadError, onError, onSuccess)
  }
}

/**
 * The helper is file-private, like the quoting helper in BackupRunner.kt, so both can exist in the
 * same package.
 */
private fun shellQuote(value: String): String = "'" + value.replace("'", "'\\''") + "'"
