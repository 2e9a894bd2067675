/*
 * Gathers everything the backup status screen shows into one MainUiState and publishes it, along
 * with the wear history lists for A and B. refresh() runs the whole sequence on the IO dispatcher.
 * It sets isLoading, then reads wear stats, backup folders, preferences and device info, records
 * and reloads wear history, and ends with one update that clears isLoading and sets isInitialized.
 * statusFlow and prefs are public because StorageBenchmarkJob writes benchmark results through
 * them. refresh() reads those stored strings back, so a refresh after a benchmark shows its
 * results.
 */
package app.backup2

import android.app.Application
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.wear.MainUiState
import benchmark.HistoryPoint
import benchmark.WearLevelReader
import device.info.DeviceInfo
import app.ui.HistoryDialogs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class BackupStatusViewModel(application: Application) : AndroidViewModel(application) {

    val app = getApplication<Application>()
    val prefs = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Folder scanned for .img files; it is a different folder from the one refresh() checks for
     * the backup-exists flag.
     */
    private val backupPath = Environment.getExternalStorageDirectory().toString() + "/Backup/"

    /**
     * Left mutable and public so StorageBenchmarkJob can update it; readers use status.
     */
    val statusFlow = MutableStateFlow(
        MainUiState()
    )
    val status = statusFlow.asStateFlow()

    private val historyAFlow = MutableStateFlow<List<HistoryPoint>>(emptyList())
    val historyA = historyAFlow.asStateFlow()

    private val historyBFlow = MutableStateFlow<List<HistoryPoint>>(emptyList())
    val historyB = historyBFlow.asStateFlow()

    fun refresh() {
        viewModelScope.launch(Dispatchers.IO) {

            // Published first so the UI sees loading while the slow reads below run; only the
            // final update clears it.
            statusFlow.update {
                it.copy(isLoading = true)
            }

            val disk = withContext(Dispatchers.IO) {
                WearLevelReader.loadStats(app)
            }

            val backupRoot = Environment.getExternalStorageDirectory()
                .toString() + "/PARTITION BACKUP"

            val backupRootDir = File(backupRoot)

            // True only when the folder exists and lists at least one entry; an unreadable folder
            // makes listFiles return null and counts as no backup.
            val exists =
                backupRootDir.exists() &&
                        backupRootDir.listFiles()?.isNotEmpty() == true

            // Gives 0 when no backup time has been stored.
            val lastBackupTime = prefs.getLong(
                "last_backup_time",
                0L
            )

            val files = run {

                val dir = File(backupPath)

                // A missing path or a plain file gives an empty list instead of a null listing.
                if (!dir.exists() || !dir.isDirectory) return@run emptyList()

                dir.listFiles()
                    ?.filter {
                        it.isFile &&
                                it.name.endsWith(".img")
                    }
                    ?.map { it.name }
                    ?: emptyList()
            }

            withContext(Dispatchers.IO) {
                WearLevelReader.refreshWearStats(app)
            }

            val hexA =
                prefs.getString("disk_hex_1a", null)

            val hexSingleLast =
                prefs.getString(
                    "disk_single_hex",
                    null
                )

            // Slot A prefers disk_hex_1a and falls back to disk_single_hex; slot B has no
            // fallback, so its value may be null.
            val hexA3 = hexA ?: hexSingleLast

            val hexB =
                prefs.getString("disk_hex_1b", null)

            // Both recordings run before the two histories are read back below.
            HistoryDialogs.recordWearLevel(
                app,
                "A",
                hexA3
            )

            HistoryDialogs.recordWearLevel(
                app,
                "B",
                hexB
            )

            historyAFlow.value =
                HistoryDialogs.loadHistory(
                    app,
                    "wear_history_a"
                )

            historyBFlow.value =
                HistoryDialogs.loadHistory(
                    app,
                    "wear_history_b"
                )

            val model =
                DeviceInfo.getDeviceModel(app)

            val cpu =
                DeviceInfo.getSocModel()

            val gpu =
                DeviceInfo.getGpuModel()

            val ram =
                DeviceInfo.getTotalRam(app)

            val rom =
                DeviceInfo.getTotalStorage()

            val slot =
                DeviceInfo.getActiveSlot(app)

            val chg =
                DeviceInfo.getBatteryCapacity(app)
                    .toInt()
                    .toString()

            val wall =
                DeviceInfo.getChargeFull()
                    ?: "-"

            val wearLevel =
                WearLevelReader.summary(app)

            val partition =
                WearLevelReader.partitionStats(app)

            // These are the strings StorageBenchmarkJob saved; "-" means no benchmark result is
            // stored, and the same values fill both the current and previous fields.
            val lastWrite =
                prefs.getString(
                    "benchmark_prev_write",
                    "-"
                ) ?: "-"

            val lastRead =
                prefs.getString(
                    "benchmark_prev_read",
                    "-"
                ) ?: "-"

            val lastIO =
                prefs.getString(
                    "benchmark_prev_latency",
                    "-"
                ) ?: "-"

            // Score derived from the stored latency in microseconds (3000 µs and above scores 0)
            val ioPercent =
                if (lastIO != "-") {

                    // Keeps digits only, so a stored "850 µs" becomes 850.0 and scores (3000 -
                    // 850) / 3000 * 100 = 71; a string with no digits gives null and a score of 0.
                    val num =
                        lastIO.filter { it.isDigit() }
                            .toDoubleOrNull()

                    num?.let { value ->

                        val percent =
                            ((3000.0 - value) /
                                    3000.0 *
                                    100
                                    ).toInt()

                        // Latencies above 3000 µs give a negative percent, which is clamped to 0.
                        percent.coerceIn(0, 100)

                    } ?: 0

                } else {

                    0
                }

            // One update sets every status field together, so observers of status never see part
            // of the refresh.
            statusFlow.update {

                it.copy(
                    isInitialized = true,
                    isLoading = false,
                    isBackupExists = exists,
                    lastBackupTime = lastBackupTime,
                    backupFiles = files,
                    deviceModel = model,
                    cpuName = cpu,
                    gpuName = gpu,
                    ramSize = ram,
                    storageSize = rom,
                    activeSlot = slot,
                    batteryCapacity = chg,
                    powerProfile = wall,
                    wearLevelText = wearLevel,
                    wearLevelStats = disk,
                    partitionStats = partition,
                    writeSpeed = lastWrite,
                    readSpeed = lastRead,
                    ioLatency = lastIO,
                    prevWriteSpeed = lastWrite,
                    prevReadSpeed = lastRead,
                    prevIoLatency = lastIO,
                    benchmarkProgressScore = ioPercent
                )
            }
        }
    }
}
