/*
 * Rebuilds the selectable list of backup images from the .img files in the backup directory,
 * sorted by name, with the loading flag set for the length of the scan.
 */
package app.backup2

import model.Partition
import java.io.File

fun loadBackups(viewModel: PartitionBackupViewModel) {
  val selectedState = viewModel.selectedState
  viewModel.loadingState.value = true

  val backupDir = File(viewModel.backupDir)
  val list = mutableListOf<Partition>()

  if (backupDir.exists() && backupDir.isDirectory) {
    // Filter for .img files
    val files = backupDir.listFiles(ImgFileFilter())

    files?.forEach { file ->
      // Model: file name and absolute path
      list.add(Partition(file.name, file.absolutePath))
    }
    // Sort by name
    list.sortBy { it.name }
    selectedState.value = list
  } else {
    // A missing backup path, or one that is not a directory, yields an empty list.
    selectedState.value = list
  }

  viewModel.loadingState.value = false
}
