/*
 * Drives the backup screen under Robolectric against partition files TestDevice lays out before
 * each test; backups land as name.img files in the Backup folder of external storage. Every action
 * goes through a confirmation dialog whose texts are checked. The helpers share the screen field
 * set by open, and rows, tick and press idle the main looper so list layout and the dialog's
 * delayed actions have run before any check.
 */
package id.vern.wearlevelinsight

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.PowerManager
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import id.vern.wearlevelinsight.activity.BackupRestoreActivity
import id.vern.wearlevelinsight.activity.MainActivity
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Partition backup, restore and delete on the backup screen, with the device stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {
    private lateinit var device: File
    private lateinit var screen: BackupRestoreActivity
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The Backup folder under external storage; tests create, fill or break it directly.
     */
    private val backups get() = File(Environment.getExternalStorageDirectory(), "Backup")
    /**
     * Maps a partition name to its file under the laid-out device root, where backups read and
     * restores write.
     */
    private fun part(name: String) = File(device, "dev/block/bootdevice/by-name/$name")

    @Before
    fun setUp() {
        device = TestDevice.layOut()
    }

    private fun open(intent: Intent = Intent(app, BackupRestoreActivity::class.java)) {
        // setup() takes the activity through create, start and resume; the wait then covers the
        // asynchronous scan that fills the backup list.
        screen = Robolectric.buildActivity(BackupRestoreActivity::class.java, intent).setup().get()
        TestDevice.await { screen.adapterBackup.items.isNotEmpty() }
    }

    private fun restoreMode(images: Int) {
        // Clicking restoreBtn switches to restore mode; the wait is for the given number of images
        // to be listed.
        screen.findViewById<View>(R.id.restoreBtn).performClick()
        TestDevice.await { screen.adapterRestore.items.size == images }
    }

    private fun rows(list: RecyclerView): List<CheckBox> {
        // Idling 50 ms lets the RecyclerView bind and lay out rows; every child is a CheckBox
        // whose text is the item name.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        return (0 until list.childCount).map { list.getChildAt(it) as CheckBox }
    }

    /**
     * Each name is one click, so a name given twice is ticked then unticked; an unknown name
     * throws from first.
     */
    private fun tick(list: RecyclerView, vararg names: String) = names.forEach { n -> rows(list).first { it.text == n }.performClick() }

    /** A finger tap: the view is pressed while its click runs. */
    private fun tap(view: View) {
        view.isPressed = true
        view.performClick()
        view.isPressed = false
    }

    /** Presses a button of the open dialog, lets its action run (150 ms later) and returns the dialog's texts. */
    private fun press(id: Int): List<String> {
        val dialog = TestDevice.latestDialog()?.takeIf { it.isShowing } ?: error("no dialog open")
        // Texts are read before the click, since pressing a button may dismiss the dialog.
        val texts = TestDevice.texts(dialog.window!!.decorView)
        dialog.findViewById<View>(id).performClick()
        // 200 ms covers the 150 ms delay before the button's action runs.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        return texts
    }

    // Read from the view model's store: across tests, androidx hands view models the first test's application.
    private fun stamp() = screen.viewModel.prefs.getLong("last_backup_time", 0)

    private fun toasted(text: String) = TestDevice.await { ShadowToast.showedToast(text) }

    @Test
    fun backsUpRestoresAndDeletesFromTheScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.updateCard.button.performClick()
        open(TestDevice.nextStarted(main)!!)
        val b = screen.binding
        // userdata is left out of the default list; it appears only after Show all is confirmed.
        assertEquals(listOf("boot", "dtbo", "modemst1", "vbmeta"), rows(b.backupList).map { it.text.toString() })

        tick(b.backupList, "boot", "modemst1")
        val start = System.currentTimeMillis()
        b.backupButton.performClick()
        assertEquals(listOf("Back up partitions", "Copy to the Backup folder: 2 item(s)", "Cancel", "OK"), press(R.id.btnPositive))
        toasted("Backup finished")
        // Each ticked partition is copied byte for byte into its name.img.
        assertArrayEquals(part("boot").readBytes(), File(backups, "boot.img").readBytes())
        assertArrayEquals(part("modemst1").readBytes(), File(backups, "modemst1.img").readBytes())
        // The stamp saved on success is no earlier than the moment before the click.
        assertTrue(stamp() >= start)

        // Different bytes, so a real restore can be told apart from one that wrote nothing.
        val image = "restored boot".toByteArray()
        File(backups, "boot.img").writeBytes(image)
        restoreMode(2)
        tick(b.restoreList, "boot.img")
        b.imageButton.performClick()
        assertEquals(listOf("Restore partitions", "The selected images will be written back to their partitions.", "Cancel", "Restore"), press(R.id.btnPositive))
        toasted("Restore finished")
        assertArrayEquals(image, part("boot").readBytes())
        // A successful restore is followed by a reboot prompt; OK records a reboot with reason
        // recovery on the PowerManager shadow.
        assertEquals(listOf("Reboot", "Reboot to recovery now?", "Cancel", "OK"), press(R.id.btnPositive))
        assertEquals(listOf("recovery"), shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).rebootReasons)

        // This click must tick boot.img: the delete dialog counts 1, so the restore left nothing
        // selected.
        tick(b.restoreList, "boot.img")
        b.restoreButton.performClick()
        assertEquals(listOf("Delete backups", "Delete 1 backup file(s)?", "Cancel", "Delete"), press(R.id.btnPositive))
        toasted("Backups deleted")
        // The list reloads after the delete; only modemst1.img remains of the two backups.
        TestDevice.await { screen.adapterRestore.items.size == 1 }
        assertEquals(listOf("modemst1.img"), rows(b.restoreList).map { it.text.toString() })
        assertFalse(File(backups, "boot.img").exists())
    }

    @Test
    fun restoreOfANonStandardImageWarnsAndWritesNothing() {
        val before = part("userdata").readBytes()
        backups.mkdirs()
        File(backups, "userdata.img").writeText("not userdata")
        // MODE set to RESTORE opens the screen in restore mode, without clicking restoreBtn.
        open(Intent(app, BackupRestoreActivity::class.java).putExtra("MODE", "RESTORE"))
        TestDevice.await { screen.adapterRestore.items.isNotEmpty() }
        tick(screen.binding.restoreList, "userdata.img")
        screen.binding.imageButton.performClick()
        assertEquals(listOf("Warning", "A selected image is not a standard partition. Restoring it is not allowed.", "Cancel"), press(R.id.btnPositive))
        // After a second of idling the warning is gone and userdata is byte for byte as before, so
        // nothing was written.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(TestDevice.latestDialog()!!.isShowing)
        assertArrayEquals(before, part("userdata").readBytes())
    }

    @Test
    fun failingDdsReportFailure() {
        open()
        val b = screen.binding
        // Taken before the failing backup, to show that a failure leaves the stamp untouched.
        val before = stamp()
        // Without dtbo's file the copy fails even though its row is listed.
        part("dtbo").delete()
        tick(b.backupList, "boot", "dtbo")
        b.backupButton.performClick()
        press(R.id.btnPositive)
        toasted("Backup Failed!")
        assertEquals(before, stamp())

        // The image goes missing after the list showed it.
        val boot = part("boot").readBytes()
        restoreMode(1)
        tick(b.restoreList, "boot.img")
        File(backups, "boot.img").delete()
        b.imageButton.performClick()
        press(R.id.btnPositive)
        toasted("Restore Failed/Interrupted!")
        // The failed restore leaves the partition's bytes as they were.
        assertArrayEquals(boot, part("boot").readBytes())

        // The Backup folder cannot be made.
        val sdcard = Environment.getExternalStorageDirectory()
        // A plain file in the storage root's place blocks making any folder beneath it.
        sdcard.deleteRecursively()
        sdcard.writeText("not a folder")
        // backupBtn returns the screen to backup mode before ticking.
        screen.findViewById<View>(R.id.backupBtn).performClick()
        tick(b.backupList, "vbmeta")
        b.backupButton.performClick()
        press(R.id.btnPositive)
        // Waits on the toast count rather than the text, since Backup Failed! was already shown by
        // the first failure; three failures, three toasts.
        TestDevice.await { ShadowToast.shownToastCount() == 3 }
        assertEquals("Backup Failed!", ShadowToast.getTextOfLatestToast())
        // Exactly one dialog is still showing: the invalid-folder notice naming the storage path.
        val open = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { TestDevice.texts(it.window!!.decorView) }
        assertEquals(listOf(listOf("Invalid folder", "The backup folder cannot be made in $sdcard.", "Close")), open)
    }

    @Test
    fun showAllAsksOnATap() {
        open()
        val sw = screen.binding.modeSwitch
        // Tapping the switch asks first; pressing btnNegative leaves it off and the list at four.
        tap(sw)
        assertEquals(listOf("Warning", "Writing the wrong partition can brick the phone. Only back up partitions you know.", "Cancel", "Show all"), press(R.id.btnNegative))
        assertFalse(sw.isChecked)
        assertEquals(4, screen.adapterBackup.items.size)
        tap(sw)
        // Confirming turns the switch on and adds userdata, listed in name order.
        press(R.id.btnPositive)
        assertTrue(sw.isChecked)
        assertFalse(TestDevice.latestDialog()!!.isShowing)
        assertEquals(listOf("boot", "dtbo", "modemst1", "userdata", "vbmeta"), screen.adapterBackup.items.map { it.name })
    }

    @Test
    fun untickingOneOfAllTickedKeepsTheOthers() {
        backups.mkdirs()
        listOf("boot.img", "dtbo.img").forEach { File(backups, it).writeText(it) }
        open()
        val b = screen.binding
        // vbmeta twice cancels itself out, leaving three ticked; the dialog is cancelled, so
        // nothing is copied.
        tick(b.backupList, "boot", "dtbo", "modemst1", "vbmeta", "vbmeta")
        b.backupButton.performClick()
        assertEquals("Copy to the Backup folder: 3 item(s)", press(R.id.btnNegative)[1])

        restoreMode(2)
        // dtbo.img twice leaves only boot.img ticked.
        tick(b.restoreList, "boot.img", "dtbo.img", "dtbo.img")
        b.restoreButton.performClick()
        assertEquals("Delete 1 backup file(s)?", press(R.id.btnNegative)[1])
        // The restore switch raises the selection from one image to both.
        tap(b.restoreSwitch)
        b.restoreButton.performClick()
        assertEquals("Delete 2 backup file(s)?", press(R.id.btnNegative)[1])
    }
}
