/*
 * Walks the splash screen's first-run flow. It starts with an agreement dialog whose Agree button
 * is enabled late, then goes through the pages of a view flipper, the root request, the
 * notification permission and the purchase-date picker, and ends on the dashboard. Each test lays
 * out a fresh device folder and launches the manifest's launcher activity. The stored flags
 * key_agreements and is_purchase_date_set decide how far the flow skips ahead. Tests move the
 * looper clock by hand to pass the screen's timed steps.
 */
package id.vern.wearlevelinsight

import android.Manifest
import android.app.DatePickerDialog
import android.os.Looper
import android.widget.DatePicker
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.google.android.material.button.MaterialButton
import id.vern.wearlevelinsight.activity.MainActivity
import id.vern.wearlevelinsight.activity.SplashActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    /**
     * The temp device root from layOut; a test deletes files in it to change what the app finds.
     */
    private lateinit var device: File
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        device = TestDevice.layOut()
    }

    private fun agree(activity: SplashActivity) {
        val dialog = ShadowDialog.getLatestDialog()
        val agree = dialog.findViewById<MaterialButton>(R.id.positiveButton)
        assertFalse(agree.isEnabled)
        // Agree must be enabled once the clock has moved 31 seconds; a longer enable delay would
        // fail here.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS)
        assertTrue(agree.isEnabled)
        agree.performClick()
        // The extra second lets work posted after the click run, such as closing the dialog.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    @Test
    fun firstLaunchAgreesAndOnboardsToTheDashboard() {
        val activity = TestDevice.launch<SplashActivity>().get()
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(R.id.dialogMessage).text.toString()
        // Only a phrase is matched, so the wording around it may change.
        assertTrue(text.contains("copies partitions with root access"))
        agree(activity)
        assertFalse(dialog.isShowing)
        assertTrue(prefs.getBoolean("key_agreements", false))

        val flipper = activity.binding.flipper
        assertEquals(0, flipper.displayedChild)
        // Two seconds of clock move the flipper from page 0 to page 1.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(1, flipper.displayedChild)

        activity.binding.disagreeButton.performClick()
        // With su in the device folder this button leads to page 2; without it a Root access
        // dialog shows instead, as a later test checks. The move takes more than one idle, so
        // await polls for it.
        TestDevice.await { flipper.displayedChild == 2 }

        // The permission is granted first, so the next click goes straight to page 3.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.binding.agreeButton.performClick()
        assertEquals(3, flipper.displayedChild)

        activity.binding.endorsementButton.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog.updateDate takes a zero-based month, like DatePicker.
        picker.updateDate(2023, 4, 17)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(prefs.getBoolean("is_purchase_date_set", false))
        // The activity finishes itself after the date is saved; only then is the dashboard intent
        // checked.
        TestDevice.await { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, TestDevice.nextStarted(activity)!!.component!!.className)
    }

    @Test
    fun disagreeClosesTheApp() {
        val activity = TestDevice.launch<SplashActivity>().get()
        ShadowDialog.getLatestDialog().findViewById<MaterialButton>(R.id.negativeButton).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(activity.isFinishing)
        // Disagreeing must leave the agreement unstored, so the dialog shows again on the next
        // launch.
        assertFalse(prefs.getBoolean("key_agreements", false))
    }

    @Test
    fun refusedRootShowsTheMessageAndItsDismissCloses() {
        // Removing su from the device folder makes the root request fail.
        File(device, "system/bin/su").delete()
        // apply updates the in-memory preferences at once, so the launch below already skips the
        // agreement dialog.
        prefs.edit().putBoolean("key_agreements", true).apply()
        val activity = TestDevice.launch<SplashActivity>().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        activity.binding.disagreeButton.performClick()
        TestDevice.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Root access", dialog.findViewById<TextView>(R.id.tvDialogTitle).text.toString())
        // The flipper stays on page 1 while the message shows.
        assertEquals(1, activity.binding.flipper.displayedChild)
        dialog.findViewById<MaterialButton>(R.id.btnNegative).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun laterLaunchWithADateSkipsToTheDashboard() {
        prefs.edit().putBoolean("key_agreements", true).putBoolean("is_purchase_date_set", true).apply()
        val activity = TestDevice.launch<SplashActivity>().get()
        assertEquals(null, ShadowDialog.getLatestDialog())
        // With both flags set, no dialog appears and the flipper opens straight on page 4.
        assertEquals(4, activity.binding.flipper.displayedChild)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, TestDevice.nextStarted(activity)!!.component!!.className)
    }
}
