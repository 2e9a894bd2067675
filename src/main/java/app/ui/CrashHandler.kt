package app.ui

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import id.vern.wearlevelinsight.activity.CrashActivity
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.system.exitProcess

/**
 * Stack trace text travels to CrashActivity in the "error_details" extra.
 */
class CrashHandler(context: AppCompatActivity) : Thread.UncaughtExceptionHandler {
    // The handler outlives the screen that set it, so it keeps only the application.
    private val context: Context = context.applicationContext

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Get the full stack trace
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        throwable.printStackTrace(pw)
        val stackTrace = sw.toString()

        // Launch crash screen
        val intent = Intent(context, CrashActivity::class.java).apply {
            putExtra("error_details", stackTrace)
            // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK drops the
            // existing task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        context.startActivity(intent)

        // Full kill
        android.os.Process.killProcess(android.os.Process.myPid())
        // Exit status 10 is used only if killProcess has not already ended the process.
        exitProcess(10)
    }
}
