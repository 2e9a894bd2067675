/*
 * Lists the device's named block partitions through a root shell and publishes them for backup and
 * restore selection. init runs ls on the by-name folder on the IO dispatcher and turns each line
 * into a Partition with its device path. It sorts them by name and keeps the full list privately;
 * updateSelection then decides whether all of them or only the known set reach partitions.
 * Selection flags live on the Partition items, and the notify methods recompute the all-selected
 * flags from them.
 */
package app.backup2

import android.app.Application
import android.os.Environment
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.topjohnwu.superuser.Shell
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import model.Partition

class PartitionBackupViewModel(application: Application) : AndroidViewModel(application) {
    val backupDir: String = Environment.getExternalStorageDirectory()
        .toString() + "/Backup"

    val prefs = PreferenceManager.getDefaultSharedPreferences(getApplication<Application>())

    private val partitionsState = MutableStateFlow<List<Partition>>(emptyList())
    val partitions = partitionsState.asStateFlow()
    private var allPartitions: List<Partition> = emptyList()

    /**
     * Names kept in the default view; they are matched case-insensitively.
     */
    private val knownPartitions = listOf(
        "boot",
        "fsc",
        "fsg",
        "dtbo",
        "vbmeta",
        "modemst1",
        "modemst2"
    )

    val selectedState = MutableStateFlow<List<Partition>>(emptyList())
    val selected = selectedState.asStateFlow()

    val loadingState = MutableStateFlow(false)
    val loading = loadingState.asStateFlow()

    val pathState = MutableStateFlow("")
    val path = pathState.asStateFlow()

    // All-selected state of each list, from the items' flags, and the event of a backup folder
    // that cannot be made.
    val selectedPartitionToBackup = MutableStateFlow(false)
    val selectedPartitionToRestore = MutableStateFlow(false)
    val getPathChannel = MutableStateFlow<InvalidParent?>(null)

    fun notifyPartitionBackupSelectionChanged(partition: Partition) {
        // all() is true on an empty list, so having no partitions reads as all selected.
        selectedPartitionToBackup.value = partitions.value.all { it.isSelectedToBackup }
    }

    fun notifyPartitionRestoreSelectionChanged(partition: Partition) {
        // Checks the selected list, not partitions, so the restore flag covers only selected
        // items.
        selectedPartitionToRestore.value = selected.value.all { it.isSelectedToRestore }
    }

    init {
        viewModelScope.launch(Dispatchers.IO) {

            loadingState.value = true

            val result = Shell.cmd(
                "ls -1 /dev/block/bootdevice/by-name/"
            ).exec()

            // A non-zero exit is only logged; the list is published only when isSuccess holds, so
            // a failed listing leaves partitions empty.
            if (result.code != 0) {

                Log.e(
                    "ShellUtils",
                    "Command failed: ls -1 /dev/block/bootdevice/by-name/"
                )
            }

            if (result.isSuccess) {

                // Blank output lines are dropped so no Partition gets an empty name.
                allPartitions = result.out.filter {
                    it.isNotBlank()
                }.map { p ->

                    Partition(
                        p,
                        "/dev/block/bootdevice/by-name/$p"
                    )

                }.sortedBy { it.name }

                updateSelection(false)
            }

            // Cleared whether or not the listing worked.
            loadingState.value = false
        }
    }

    // Publishes every partition, or only the known ones unless showAll is set.
    fun updateSelection(showAll: Boolean) {

        // If this is called before init finishes, either branch publishes an empty list.
        if (showAll) {
            partitionsState.value = allPartitions
            return
        }

        partitionsState.value = allPartitions.filter {
            knownPartitions.any { k ->
                it.name.equals(k, true)
            }
        }
    }

}

class InvalidParent(val path: String, val parentName: String?)
