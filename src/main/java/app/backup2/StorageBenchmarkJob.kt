/*
 * Runs the storage benchmark off the main thread and turns its timings into display strings. It
 * saves them to shared preferences for the next BackupStatusViewModel refresh and publishes them
 * with a latency score. The running flag is set before the 300 ms delay and cleared in the final
 * update.
 */
package app.backup2

import benchmark.BenchmarkResult
import benchmark.StorageBenchmarkTask
import device.info.DeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Runs the storage benchmark and stores the results.
 *
 * Results are stored in SharedPreferences and published to [BackupStatusViewModel.statusFlow].
 */
class StorageBenchmarkJob(private val viewModel: BackupStatusViewModel) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.statusFlow.update { it.copy(isBenchmarkRunning = true) }
        delay(300)

        // Run the storage benchmark in a background thread
        val res = withContext(Dispatchers.IO) {
            // Create task
            val task = StorageBenchmarkTask(viewModel.app, { }, null)
            // Run benchmark
            task.invoke(this, null) as BenchmarkResult
        }

        val write = res.writeSpeedMs // Write duration in milliseconds
        val read = res.latencyUs // Latency in microseconds
        val latency = res.readSpeedMs // Read duration in milliseconds

        // Calculate speed in bytes/sec
        val speedWrite = if (write > 0) (1000 * (100 * 1024 * 1024L) / write) else 0L
        // Bytes per second, taking 100 MiB over the measured milliseconds: 500 ms gives 1000 *
        // 104857600 / 500 = 209715200 B/s. A zero or negative time gives 0.
        val speedRead = if (latency > 0) (1000 * (100 * 1024 * 1024L) / latency) else 0L

        // Format values
        val formattedWrite = DeviceInfo.formatBytes(speedWrite) + "/s"
        val formattedRead = DeviceInfo.formatBytes(speedRead) + "/s"
        // The unit follows the number after a space; BackupStatusViewModel strips it when it keeps
        // only digits.
        val formattedLatency = "$read \u00b5s"

        // Save to shared preferences
        viewModel.prefs.edit()
            .putString("benchmark_prev_write", formattedWrite)
            .putString("benchmark_prev_read", formattedRead)
            .putString("benchmark_prev_latency", formattedLatency)
            .apply()

        // Update UI with the results (just the main metrics)
        val ioPercent = if (read >= 3000) 0 else ((3000.0 - read) / 3000.0 * 100).toInt()

        // For example, 850 µs scores 71, and 3000 µs or more scores 0; coerceAtMost caps a
        // negative latency, which would otherwise score above 100.
        viewModel.statusFlow.update {
            it.copy(
                isBenchmarkRunning = false,
                writeSpeed = formattedWrite,
                readSpeed = formattedRead,
                ioLatency = formattedLatency,
                benchmarkProgressScore = ioPercent.coerceAtMost(100)
            )
        }
    }
}
