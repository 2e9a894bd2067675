// Stand-in for libsu's com.topjohnwu.superuser.Shell (the rooted device's root shell).
// Runs commands for real with `sh -c` on this machine. If the system property
// `wearlevel.device.root` names a folder, that folder stands for the device's root:
// device paths under /dev/, /sys/, /proc/ are rewritten to lie inside it, and its
// system/bin and system/xbin come first on PATH (so it can hold `su` and `getprop` scripts).
// stubs/device/ is a sample such folder; its files stand for the same paths on a device.
package com.topjohnwu.superuser

import java.io.File

/**
 * Runs each Job's script in a new sh process, with PATH and device paths set from deviceRoot on
 * every exec.
 */
class Shell private constructor() {

  class Result(val code: Int, val out: List<String>) {
    val isSuccess: Boolean get() = code == 0
  }

  class Job internal constructor(private val command: String) {
    /**
     * Unlike libsu's persistent root shell, nothing such as cd carries between jobs.
     */
    fun exec(): Result {
      val root = deviceRoot()
      val pb = ProcessBuilder("sh", "-c", rewrite(command, root))
        .redirectError(ProcessBuilder.Redirect.DISCARD)
        .redirectInput(ProcessBuilder.Redirect.from(File("/dev/null")))
      if (root != null) {
        val env = pb.environment()
        val bins = listOf("system/bin", "system/xbin").map { File(root, it).path }
        env["PATH"] = (bins + listOfNotNull(env["PATH"])).joinToString(File.pathSeparator)
      }
      val process = pb.start()
      val out = process.inputStream.bufferedReader().readLines()
      return Result(process.waitFor(), out)
    }
  }

  companion object {
    const val DEVICE_ROOT_PROPERTY = "wearlevel.device.root"

    // A device path: /dev/, /sys/ or /proc/ at the start or after whitespace, a quote, = ( or :
    private val DEVICE_PATH = Regex("""(^|[\s'"=(:])(/(?:dev|sys|proc)/)""")

    /** libsu joins several commands with newlines into one script. */
    @JvmStatic
    fun cmd(vararg commands: String): Job = Job(commands.joinToString("\n"))

    /** True when an `su` is found: in the device folder if set, else on this machine's PATH. */
    @JvmStatic
    fun isAppGrantedRoot(): Boolean? {
      // Never null, unlike libsu while root is undetermined.
      val dirs = deviceRoot()?.let { r -> listOf(File(r, "system/bin"), File(r, "system/xbin")) }
        ?: System.getenv("PATH").orEmpty().split(File.pathSeparator).filter { it.isNotEmpty() }.map(::File)
      return dirs.any { File(it, "su").isFile }
    }

    internal fun deviceRoot(): File? =
      System.getProperty(DEVICE_ROOT_PROPERTY)?.takeIf { it.isNotBlank() }
        ?.let { File(it).absoluteFile.normalize() }

    internal fun rewrite(command: String, root: File?): String {
      if (root == null) return command
      return DEVICE_PATH.replace(command) { m -> m.groupValues[1] + root.path + m.groupValues[2] }
    }
  }
}
