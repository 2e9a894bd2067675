/*
 * Shared helpers for the Robolectric tests. layOut resets static state left by earlier tests and
 * builds a fresh device folder and external storage. launch starts whichever activity the manifest
 * marks as launcher. await steps the main looper until a condition holds. texts reads what a view
 * tree shows. Tests call layOut in setUp, before any activity is built, since the folder path is
 * published through a system property.
 */
package id.vern.wearlevelinsight

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.topjohnwu.superuser.Shell
import java.io.File
import java.nio.file.Files
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper

/** Helpers the tests share: a device folder for the root-shell stand-in, and screen reading. */
object TestDevice {
    /**
     * A copy of stubs/device in a temp folder, made the device root of the shell stand-in, and a
     * fresh external storage volume.
     */
    fun layOut(): File {
        // The view-model factory keeps the first test's Application in a static; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // An earlier test's activity left its crash handler, which ends the JVM on any thread's failure.
        Thread.setDefaultUncaughtExceptionHandler(null)
        // A new temp sdcard on every call, so files one test writes never reach the next.
        val sdcard = Files.createTempDirectory("sdcard")
        ShadowEnvironment.setExternalStorageDirectory(sdcard)
        ShadowEnvironment.addExternalDir(sdcard.toString())
        val root = Files.createTempDirectory("device").toFile()
        // The path is relative, so tests must run with the project folder as working directory.
        File("stubs/device").copyRecursively(root)
        // copyRecursively does not keep file permissions, so the files in system/bin are marked
        // executable again; the !! fails if that folder is missing.
        File(root, "system/bin").listFiles()!!.forEach { it.setExecutable(true) }
        // The device root is published through the system property named by
        // Shell.DEVICE_ROOT_PROPERTY.
        System.setProperty(Shell.DEVICE_ROOT_PROPERTY, root.path)
        return root
    }

    /** The launcher activity as the manifest names it. */
    fun <T : Activity> launch(): ActivityController<T> {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setPackagesForUid(android.os.Process.myUid(), app.packageName)
        // The !! fails the test when the manifest names no launcher activity.
        val intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Runs the main looper, its clock going on, until the condition holds, or fails after the given wall time. */
    fun await(millis: Long = 20000, condition: () -> Boolean) {
        // The limit is wall time, not looper time.
        val end = System.currentTimeMillis() + millis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            // Each pass moves the looper clock 20 ms and sleeps 20 ms, so background threads get
            // time to post their results. With the default 20000 ms that is at most about 500
            // passes before check throws IllegalStateException.
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** The non-empty texts of the visible views, in order. */
    fun texts(view: View): List<String> = when {
        // A hidden or gone view drops its whole subtree, even children that are set visible.
        view.visibility != View.VISIBLE -> emptyList()
        // Children are visited by index, depth first, so texts come out in layout order.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Buttons extend TextView, so their labels are included too.
        view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
        else -> emptyList()
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /**
     * Each call consumes one started intent; null means none is left.
     */
    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
}
