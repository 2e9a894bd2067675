/*
 * Holds one immutable snapshot of everything the main screen shows: loading and error flags,
 * backup status, device specs as ready-made text, partition and wear statistics, and benchmark
 * results. Because it is a data class, a changed state is made with copy rather than by mutation.
 */
package app.wear

/**
 * Each speed and latency text has a prev counterpart of the same String type. No field is checked,
 * so any range, such as benchmarkProgressScore's, is left to callers.
 */
data class MainUiState(
    val isInitialized: Boolean,
    val isLoading: Boolean,
    val error: String? = null,
    val isBackupExists: Boolean,
    val lastBackupTime: Long,
    val backupFiles: List<Any>,
    val deviceModel: String,
    val cpuName: String,
    val gpuName: String,
    val ramSize: String,
    val storageSize: String,
    val activeSlot: String,
    val batteryCapacity: String,
    val powerProfile: String,
    val wearLevelText: String,
    val partitionStats: PartitionStats,
    val wearLevelStats: WearLevelStats,
    val isBenchmarkRunning: Boolean,
    val writeSpeed: String,
    val readSpeed: String,
    val ioLatency: String,
    val prevWriteSpeed: String,
    val prevReadSpeed: String,
    val prevIoLatency: String,
    val benchmarkProgressScore: Int
) {
    /** The state before the first reading: nothing initialized, every text empty. */
    constructor() : this(
        false, false, null, false, 0L, emptyList(), "", "", "", "", "", "", "", "", "",
        PartitionStats("", 0f, "", 0f), WearLevelStats("", WearSlotInfo(isVisible = false), 0, WearSlotInfo(isVisible = false)),
        false, "", "", "", "", "", "", 0
    )
}
