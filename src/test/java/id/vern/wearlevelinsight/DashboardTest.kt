/*
 * Checks the dashboard's readings and wear history under Robolectric, against files TestDevice
 * lays out: CPU, GPU and slot details, per-slot wear values read from a health descriptor
 * directory, the latest backup, and the chart. Changing a descriptor file, then pausing and
 * resuming the activity, records another history entry.
 */
package id.vern.wearlevelinsight

import android.os.Environment
import android.view.View
import android.widget.TableLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.ui.HistoryDialogs
import id.vern.wearlevelinsight.activity.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private lateinit var device: File
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Directory of the slot wear files; the second test deletes it to remove the wear nodes.
     */
    private val ufs get() = File(device, "sys/devices/platform/soc/1d84000.ufshc/health_descriptor")

    @Before
    fun setUp() {
        device = TestDevice.layOut()
    }

    private fun loaded(activity: MainActivity) {
        // Loaded means the wait dialog is gone and the chart has data.
        TestDevice.await { activity.dialog == null && activity.binding.chartCard.chart.data != null }
    }

    @Test
    fun dashboardShowsTheReadingsAndKeepsAWearHistory() {
        File(Environment.getExternalStorageDirectory(), "Backup").mkdirs()
        File(Environment.getExternalStorageDirectory(), "Backup/boot.img").writeText("image")
        // A stored stamp and one image in the Backup folder give the backup card something to
        // show.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("last_backup_time", 1_700_000_000_000).apply()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        loaded(activity)
        val wait = ShadowDialog.getShownDialogs().first()
        assertEquals("Please wait...", wait.findViewById<TextView>(R.id.tvDialogMessage).text.toString())
        // The first dialog shown was the wait dialog, dismissed once loading finished.
        assertTrue(!wait.isShowing)
        val screen = TestDevice.texts(activity.binding.root)
        for (text in listOf("CPU : SM8250", "GPU : Adreno650v2", "Slot : Slot A", "5 partitions", "Type A", "0x01",
                "100%", "0x02", "90%", "boot.img")) {
            assertTrue("$text in $screen", screen.contains(text))
        }
        assertTrue(screen.toString(), screen.any { it.startsWith("Last backup: ") })
        // The first load records one history entry for slot A with wear level 100.
        assertEquals(listOf(100), HistoryDialogs.loadHistory(app, "wear_history_a").map { it.wearLevel })
        assertEquals(2, activity.binding.chartCard.chart.data!!.dataSets.size)

        // A new estimate for slot A; pause and resume read the files again and add a second entry.
        File(ufs, "life_time_estimation_a").writeText("0x02\n")
        controller.pause().resume()
        TestDevice.await { HistoryDialogs.loadHistory(app, "wear_history_a").size == 2 }

        activity.binding.chartCard.button.performClick()
        // The chart button opens a dialog whose views are looked up by numeric id; clicking the
        // last of them closes it.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(3, dialog.findViewById<TableLayout>(2131362325).childCount)
        assertEquals(2, dialog.findViewById<TableLayout>(2131362326).childCount)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(2131361996).visibility)
        dialog.findViewById<View>(2131361907).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun withoutWearNodesThePanelsAreGone() {
        ufs.deleteRecursively()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        loaded(activity)
        // With no wear files both slot panels are hidden and no history entry is written.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.slotAPanel).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.slotBPanel).visibility)
        assertTrue(HistoryDialogs.loadHistory(app, "wear_history_a").isEmpty())
    }
}
