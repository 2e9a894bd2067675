/*
 * Gathers device facts for display: memory, storage, battery, SoC, GPU, model and A/B slot. Many
 * values come from shell commands run through runCommand, which logs any nonzero exit code and
 * returns the result so callers can parse the first output line. The model and active slot are
 * also written to the default shared preferences. On later calls the slot is read back from there,
 * so its shell lookup runs only while the key is absent.
 */
package device.info

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.Log
import android.preference.PreferenceManager
import com.topjohnwu.superuser.Shell
import java.util.Locale

object DeviceInfo {
  /**
   * The result is returned even when the command fails, so callers must check isSuccess or the
   * output themselves.
   */
  fun runCommand(command: String, tag: String = "ShellUtils"): Shell.Result {
    val result = Shell.cmd(command).exec()
    if (result.code != 0) Log.e(tag, "Command failed: $command")
    return result
  }

  /**
   * Picks the largest unit whose value is at least 1, stepping by 1024; for example, 1536 becomes
   * 1.50 KB and 500 stays 500 Bytes. String.format uses the default locale, so the decimal
   * separator can vary.
   */
  fun formatBytes(bytes: Long): String {
    val kb = bytes / 1024.0
    val mb = kb / 1024.0
    val gb = mb / 1024.0
    return when {
      gb >= 1 -> String.format("%.2f GB", gb)
      mb >= 1 -> String.format("%.2f MB", mb)
      kb >= 1 -> String.format("%.2f KB", kb)
      else -> "$bytes Bytes"
    }
  }

  // Rounds up to the nearest common marketing size, falling back to the largest one
  fun roundRamGb(totalBytes: Long): String {
    // For example, 5.6 GiB of memory maps to 6, and anything above 1024 GiB reports 1024 GB.
    val gb = totalBytes.toDouble() / (1024 * 1024 * 1024)
    val standards = listOf(1, 2, 4, 6, 8, 12, 16, 32, 64, 128, 256, 512, 1024)
    val closest = standards.firstOrNull { it >= gb } ?: standards.last()
    return "$closest GB"
  }

  // PowerProfile is a hidden framework class, so it is reached through reflection
  @Suppress("DEPRECATION")
  fun getBatteryCapacity(context: Context): Double =
    try {
      val cls = Class.forName("com.android.internal.os.PowerProfile")
      val powerProfile = cls.getConstructor(Context::class.java).newInstance(context)
      cls.getMethod("getBatteryCapacity").invoke(powerProfile) as Double
    } catch (e: Exception) {
      e.printStackTrace()
      // Any reflection failure, such as a missing class or method, returns 0.0.
      0.0
    }

  fun getDeviceModel(context: Context): String =
    try {
      var model = Build.DEVICE.trim()
      if (model.isEmpty()) model = "Unknown Model"
      model = model.uppercase(Locale.ROOT)
      // Saves the uppercased device name as device_model before returning it.
      context
        .getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
        .edit()
        .putString("device_model", model)
        .apply()
      model
    } catch (e: Exception) {
      Log.e("Utils", "Error getting device model: ${e.message}")
      "Unknown"
    }

  fun getTotalRam(context: Context): String {
    val actManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memInfo = ActivityManager.MemoryInfo()
    actManager.getMemoryInfo(memInfo)
    return roundRamGb(memInfo.totalMem)
  }

  @Suppress("DEPRECATION")
  fun getTotalStorage(): String =
    try {
      val stat = StatFs(Environment.getExternalStorageDirectory().path)
      val totalBytes = stat.totalBytes
      // Storage reuses the RAM rounding, so 110 GiB, for example, shows as 128 GB.
      roundRamGb(totalBytes)
    } catch (e: Exception) {
      Log.e("Utils", "Error getting storage info: ${e.message}")
      "Unknown"
    }

  fun getActiveSlot(context: Context): String {
    val prefs =
      context.getSharedPreferences(
        PreferenceManager.getDefaultSharedPreferencesName(context),
        Context.MODE_PRIVATE,
      )

    // Check cache first
    if (!prefs.contains("key_active_slot")) {
      // Read the slot suffix property
      val cmd = "getprop ro.boot.slot_suffix"
      val result = runCommand(cmd)

      // Extract and clean result
      val rawSlot = result.out.firstOrNull()?.trim().orEmpty()

      // Map the suffix to a slot name
      val (slotName, suffix) =
        when {
          // The a check runs first, so any output containing a in either case maps to Slot A.
          // Empty output gives A Only.
          rawSlot.contains("a", true) -> "Slot A" to "_a"
          rawSlot.contains("b", true) -> "Slot B" to "_b"
          else -> "A Only" to ""
        }

      // Cache the result
      context
        .getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE)
        .edit()
        .apply {
          putString("key_active_slot", slotName)
          putString("slot_suffix", suffix)
        }
        .apply()

      Log.d("Utils", "Slot Detected: $rawSlot -> Saved: $slotName ($suffix)")
    }
    // Reads back the cached slot name, falling back to A Only.
    return prefs.getString("key_active_slot", "A Only") ?: "A Only"
  }

  fun getChargeFull(): String? {
    // cut keeps only the first four characters of the value, and a failed read returns null.
    val result = runCommand("cat /sys/class/power_supply/battery/charge_full | cut -c1-4")
    return if (result.isSuccess) result.out.firstOrNull()?.trim() else null
  }

  fun getGpuModel(): String {
    val result = runCommand("cat /sys/class/kgsl/kgsl-3d0/gpu_model")
    // Blank or missing output gives Unknown.
    return result.out.firstOrNull()?.trim()?.takeIf { it.isNotEmpty() } ?: "Unknown"
  }

  fun getSocModel(): String {
    // 1. Try ro.soc.model
    var result = runCommand("getprop ro.soc.model")
    var model: String? = result.out.firstOrNull()?.trim()

    // 2. Fallback: ro.board.platform
    if (model.isNullOrEmpty()) {
      result = runCommand("getprop ro.board.platform")
      model = result.out.firstOrNull()?.trim()
    }

    // 3. Last resort: Parse cpuinfo for 'Hardware' field
    if (model.isNullOrEmpty()) {
      result = runCommand("grep 'Hardware' /proc/cpuinfo | cut -d: -f2")
      model = result.out.firstOrNull()?.trim()
    }
    // Only null gives Unknown; an empty string from the last command is returned as it is.
    return model ?: "Unknown"
  }
}
