/*
 * Turns root-shell readings into WearLevelStats. loadStats tries the UFS nodes first and falls
 * back to eMMC only when the UFS type A node gives nothing. refreshWearStats and summary each call
 * loadStats afresh, so every call runs several shell commands. partitionStats is separate and
 * reads the data partition's sizes from StatFs.
 */
package benchmark

import android.content.Context
import android.os.Environment
import android.os.StatFs
import androidx.preference.PreferenceManager
import app.wear.PartitionStats
import app.wear.WearLevelStats
import app.wear.WearNodeInfo
import app.wear.WearSlotInfo
import com.topjohnwu.superuser.Shell
import device.info.DeviceInfo

/**
 * Reads the storage's JEDEC wear figures through the root shell: UFS health descriptor nodes, or
 * the eMMC life_time node ("0x01 0x02"). Type A and type B estimates fill slots A and B; the
 * pre-EOL state is each slot's second node.
 */
object WearLevelReader {
    /**
     * The wildcard is expanded by the shell that runs cat, so the host controller's exact name
     * need not be known.
     */
    private const val UFS = "/sys/devices/platform/soc/*.ufshc/health_descriptor/"
    private const val EMMC = "/sys/class/mmc_host/mmc0/mmc0:0001/"

    /**
     * Only the first output line counts; a missing node, an error or blank output all give null.
     */
    private fun read(node: String): String? =
        Shell.cmd("cat $node").exec().out.firstOrNull()?.trim()?.takeIf { it.isNotEmpty() }

    /** Life left that an estimate stands for: 0x01 (up to 10 % used) gives 100, 0x0a gives 10, 0x0b and others 0. */
    fun levelOf(hex: String): Int {
        // Example: "0x0a" parses to 10, giving (11 - 10) * 10 = 10; 0x00 or anything unparsable
        // falls to 0.
        val value = hex.trim().removePrefix("0x").removePrefix("0X").toIntOrNull(16) ?: 0
        return if (value in 1..11) (11 - value) * 10 else 0
    }

    private fun eolNode(hex: String?): WearNodeInfo {
        if (hex == null) return WearNodeInfo()
        // Example: "0x02" parses to 2, the Warning state shown as 50; the raw hex is kept for
        // display.
        return when (hex.removePrefix("0x").toIntOrNull(16)) {
            1 -> WearNodeInfo(hex, 100, "Normal", true)
            2 -> WearNodeInfo(hex, 50, "Warning", true)
            3 -> WearNodeInfo(hex, 0, "Urgent", true)
            else -> WearNodeInfo(hex, 0, "Unknown", true)
        }
    }

    private fun slot(title: String, nodeName: String, hex: String?, eol: String?): WearSlotInfo =
        if (hex == null) WearSlotInfo(isVisible = false)
        else WearSlotInfo(title, nodeName, true, WearNodeInfo(hex, levelOf(hex), "${levelOf(hex)}%", true), eolNode(eol))

    fun loadStats(context: Context): WearLevelStats {
        val ufsA = read(UFS + "life_time_estimation_a")
        // eMMC reports both estimates on one line, so its whitespace-split parts feed hexA and
        // hexB below.
        val emmc = if (ufsA == null) read(EMMC + "life_time")?.split(Regex("\\s+")) else null
        val type = if (ufsA != null) "UFS" else if (emmc != null) "eMMC" else "Unknown"
        val hexA = ufsA ?: emmc?.getOrNull(0)
        val hexB = if (ufsA != null) read(UFS + "life_time_estimation_b") else emmc?.getOrNull(1)
        // A single reading serves both slots; when neither storage type was found, it still tries
        // the eMMC path.
        val eol = read(if (ufsA != null) UFS + "eol_info" else EMMC + "pre_eol_info")
        val nodes = if (ufsA != null) "life_time_estimation_" else "life_time "
        // Counts the named block partitions, one per non-blank line of ls output; no output gives
        // 0.
        val count = Shell.cmd("ls -1 /dev/block/bootdevice/by-name/").exec().out.count { it.isNotBlank() }
        return WearLevelStats(type, slot("Type A", nodes + "a", hexA, eol), count, slot("Type B", nodes + "b", hexB, eol))
    }

    /** Stores the estimates under the keys the dashboard reads: both, or a single one. */
    fun refreshWearStats(context: Context) {
        val stats = loadStats(context)
        val edit = PreferenceManager.getDefaultSharedPreferences(context).edit()
            .remove("disk_hex_1a").remove("disk_hex_1b").remove("disk_single_hex")
        if (stats.slotA.isVisible && stats.slotB.isVisible) {
            edit.putString("disk_hex_1a", stats.slotA.node1.hex).putString("disk_hex_1b", stats.slotB.node1.hex)
        } else if (stats.slotA.isVisible) {
            edit.putString("disk_single_hex", stats.slotA.node1.hex)
        }
        edit.apply()
    }

    fun summary(context: Context): String {
        val stats = loadStats(context)
        val slots = listOf(stats.slotA, stats.slotB).filter { it.isVisible }
        if (slots.isEmpty()) return "${stats.diskType}: no wear data"
        // Example: "UFS: Type A 0x01 (100%), Type B 0x02 (90%)".
        return stats.diskType + ": " + slots.joinToString(", ") { "${it.title} ${it.node1.hex} (${it.node1.percentText})" }
    }

    fun partitionStats(context: Context): PartitionStats {
        val stat = StatFs(Environment.getDataDirectory().path)
        val total = stat.totalBytes
        val free = stat.availableBytes
        // Example: 64 GB total and 16 GB free give used = 48 * 100 / 64 = 75 and a remaining 25; a
        // zero total skips the division and reports 0 used.
        val used = if (total > 0) (total - free) * 100f / total else 0f
        return PartitionStats(DeviceInfo.formatBytes(total - free), used,
            "${DeviceInfo.formatBytes(free)} free of ${DeviceInfo.formatBytes(total)}", 100f - used)
    }
}
