/*
 * Checks the crash path: the default uncaught-exception handler starts CrashActivity with the
 * stack trace and ends the process, and the crash screen shows, copies, shares and links that
 * trace. System.exit is intercepted so the test JVM survives and the exit status can be asserted.
 */
package id.vern.wearlevelinsight

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import id.vern.wearlevelinsight.activity.CrashActivity
import id.vern.wearlevelinsight.activity.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowProcess
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class CrashTest {
    /** Turns System.exit into an exception carrying the status, for as long as the block runs. */
    private class ExitTrap(val status: Int) : SecurityException("exit $status")

    @Suppress("DEPRECATION", "removal")
    private fun trapExit(block: () -> Unit): Int {
        val old = System.getSecurityManager()
        /**
         * The empty checkPermission overrides allow everything else the test does; only checkExit
         * throws.
         */
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) = throw ExitTrap(status)
        })
        try {
            block()
        } catch (e: ExitTrap) {
            return e.status
        } finally {
            // Restored in finally so later tests run under the previous manager even when block
            // throws something else.
            System.setSecurityManager(old)
        }
        /**
         * Reached only when block returned without calling System.exit; the return after it
         * supplies the Int result, since Kotlin cannot tell that fail always throws.
         */
        fail("the process was not ended")
        return -1
    }

    @Test
    fun uncaughtExceptionOpensCrashScreenWhichCopiesSharesAndReports() {
        TestDevice.layOut()
        // Setting up an activity first gives nextStarted an activity to read the crash screen's
        // intent from.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        val status = trapExit { handler.uncaughtException(Thread.currentThread(), IllegalStateException("disk on fire")) }
        // The handler both kills the process and exits with status 10.
        assertEquals(10, status)
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))

        val intent = TestDevice.nextStarted(settings)!!
        assertEquals(CrashActivity::class.java.name, intent.component!!.className)
        // Exactly NEW_TASK with CLEAR_TASK, so the crash screen starts in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        val trace = intent.getStringExtra("error_details")!!
        assertTrue(trace.startsWith("java.lang.IllegalStateException: disk on fire"))
        // The extra is the full stack trace, not only the message: it includes this test's frame.
        assertTrue(trace.contains("at id.vern.wearlevelinsight.CrashTest"))

        val crash = Robolectric.buildActivity(CrashActivity::class.java, intent).setup().get()
        // The screen's texts are the trace and the three button labels, in that order.
        assertEquals(listOf(trace, "Copy", "Share", "Report"), TestDevice.texts(crash.window.decorView))

        crash.binding.firstButton.performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(trace, clipboard.primaryClip!!.getItemAt(0).text.toString())

        crash.binding.secondButton.performClick()
        val chooser = TestDevice.nextStarted(crash)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps an ACTION_SEND whose text is the trace.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(trace, send.getStringExtra(Intent.EXTRA_TEXT))

        crash.binding.thirdButton.performClick()
        val browser = TestDevice.nextStarted(crash)!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://repo.example/app", browser.dataString)
    }

    @Test
    fun crashScreenWithoutTraceAppliesStoredThemeAndCopiesUnknownError() {
        val app = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the stored theme is in place before the crash screen is
        // built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_theme_mode", "dark").commit()
        // Resetting to follow-system first makes the next assertion prove the crash screen applied
        // the dark choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        val crash = Robolectric.buildActivity(CrashActivity::class.java).setup().get()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // Started without an error_details extra, the screen shows Unknown Error as its first
        // text.
        assertEquals("Unknown Error", TestDevice.texts(crash.window.decorView)[0])
        crash.binding.firstButton.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Unknown Error", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
