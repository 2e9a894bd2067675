/*
 * Drives the settings screen under Robolectric: opening it from the dashboard menu, picking a
 * theme from a list dialog, copying stored preferences and library names to the clipboard, and
 * following the link rows. Each test builds activities on the shared default preferences. It reads
 * rows from the preference fragment's list view and from the latest dialog's list. It then checks
 * the stored value, the global night mode and the row summaries. setUp lays out a fresh device
 * folder and puts night mode back to follow-system before each test.
 */
package id.vern.wearlevelinsight

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.RenderNode
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import app.ui.ChartUtils
import id.vern.wearlevelinsight.activity.MainActivity
import id.vern.wearlevelinsight.activity.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The same default store the settings screen writes key_theme_mode to, as the assertions below
     * show.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() {
        TestDevice.layOut()
        // The default night mode is static and process-wide, so a test that picked Dark would
        // otherwise start the next one already dark.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * setup() takes the activity through create, start and resume, so its preference fragment is
     * attached and its list laid out before rows are read.
     */
    private fun settings(): SettingsActivity =
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /** Taps the settings row with this title. */
    private fun tapRow(activity: SettingsActivity, title: String) {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceFragmentCompat
        val list = fragment.listView
        // Only rows attached as children of the list are searched, so a row scrolled out of view
        // is not found and first() throws; a row matches when any visible text in it equals the
        // title exactly.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { title in TestDevice.texts(it) }
        row.performClick()
        // Click handlers may post work, and idling runs it so the dialog is showing when this
        // returns.
        ShadowLooper.idleMainLooper()
    }

    /** The open list dialog's rows; taps the given one and lets its delayed callback run. */
    private fun listRows(tap: Int? = null): List<String> {
        // The dialog must be the latest one shown and hold a ListView with id lvItems; the !!
        // fails the test otherwise.
        val list = TestDevice.latestDialog()!!.findViewById<ListView>(R.id.lvItems)
        // Items are read from the adapter rather than the row views, so rows off screen are
        // included too.
        val rows = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        if (tap != null) {
            shadowOf(list).performItemClick(tap)
            // The looper clock is moved 200 ms so that a callback posted with a delay up to that
            // runs; a plain idle runs only what is already due.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        }
        // The rows were read before the tap, so the list returned is what the dialog showed even
        // if the tap closes it.
        return rows
    }

    /**
     * The preference is found by key rather than title, so this keeps working whatever its summary
     * shows.
     */
    private fun themeRow(activity: SettingsActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as PreferenceFragmentCompat)
            .findPreference<androidx.preference.Preference>("key_theme_mode")!!

    private fun summary(activity: SettingsActivity) = themeRow(activity).summary.toString()

    /**
     * Text of the first item of the primary clip; the !! fails the test when nothing was copied.
     */
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun dashboardMenuOpensSettingsWhereDarkIsPickedStoredAndApplied() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.action_settings)
        // nextStarted pops the intent from the shadow's queue, so a second call would give the
        // next started intent or null.
        val intent = TestDevice.nextStarted(main)!!
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        // The settings activity is built from the very intent the dashboard sent.
        val controller = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup()
        var activity = controller.get()
        // All visible texts in window order, so this also fixes which rows are shown and their
        // order.
        assertEquals(listOf("Theme", "System", "Stored preferences", "Libraries", "Credits", "Website", "Telegram"),
            TestDevice.texts(activity.window.decorView))
        // A reference to the preference object of the first instance, used to see its summary
        // change before recreation.
        val shownRow = themeRow(activity)
        assertEquals("System", shownRow.summary)

        tapRow(activity, "Theme")
        // Index 2 taps the third row, Dark.
        assertEquals(listOf("System", "Light", "Dark"), listRows(tap = 2))
        assertEquals("dark", prefs.getString("key_theme_mode", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Dark", shownRow.summary)
        activity = controller.get() // recreated for the new night mode
        // The summary is read from whichever activity the controller holds now, not from the row
        // kept above.
        assertEquals("Dark", summary(activity))

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // After night mode is reset by hand, a fresh dashboard must read the stored dark choice
        // and apply it at start.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // commit writes synchronously, so the list built next already holds this entry.
        prefs.edit().putString("test_key", "kept").commit()
        tapRow(activity, "Stored preferences")
        // The list is read once to find the row's index and then again with the tap; entries show
        // as key: value.
        listRows(tap = listRows().indexOf("test_key: kept"))
        assertEquals("test_key: kept", clip())
        assertEquals("Copied: test_key: kept", ShadowToast.getTextOfLatestToast())

        tapRow(activity, "Website")
        val web = TestDevice.nextStarted(activity)!!
        // Link rows send an ACTION_VIEW intent with the page as data.
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals("https://app-home.example/wearlevelinsight", web.dataString)
    }

    @Test
    fun storedThemeIsAppliedAtStartAndPreselectedWithUnknownValuesFallingBackToSystem() {
        // The value is stored before the activity is built, because it is applied at start.
        prefs.edit().putString("key_theme_mode", "light").commit()
        var activity = settings()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Light", summary(activity))
        tapRow(activity, "Theme")
        // The stored choice is preselected in the dialog: light is row 1.
        assertEquals(1, TestDevice.latestDialog()!!.findViewById<ListView>(R.id.lvItems).checkedItemPosition)

        // A value that matches no choice, such as sepia, falls back to follow-system, with row 0
        // checked and the System summary.
        prefs.edit().putString("key_theme_mode", "sepia").commit()
        activity = settings()
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        assertEquals("System", summary(activity))
        tapRow(activity, "Theme")
        assertEquals(0, TestDevice.latestDialog()!!.findViewById<ListView>(R.id.lvItems).checkedItemPosition)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // keeps the blur on the view's render node
    fun librariesCopyCreditsListAndTelegramOpensItsLink() {
        val activity = settings()
        tapRow(activity, "Libraries")
        // Tapping row 0 copies that library's coordinates; the dialog stays open, so its Cancel
        // button can be clicked next.
        val libraries = listRows(tap = 0)
        assertEquals("androidx.appcompat:appcompat:1.7.1", libraries[0])
        assertEquals("androidx.appcompat:appcompat:1.7.1", clip())
        assertEquals("Copied: androidx.appcompat:appcompat:1.7.1", ShadowToast.getTextOfLatestToast())
        TestDevice.latestDialog()!!.findViewById<View>(R.id.btnNegative).performClick()
        // Idling lets the dismissal run, including taking the blur off ChartUtils.rootView.
        ShadowLooper.idleMainLooper()
        // Cancel took the blur off: clearing it again changes nothing.
        val node = View::class.java.getDeclaredField("mRenderNode").apply { isAccessible = true }
        // The render node is a private field of View, so it is reached by reflection;
        // RenderNode.setRenderEffect returns whether the value changed.
        assertFalse((node.get(ChartUtils.rootView) as RenderNode).setRenderEffect(null))

        tapRow(activity, "Credits")
        val credits = TestDevice.texts(TestDevice.latestDialog()!!.window!!.decorView)
        // Only the first two texts are checked: the dialog title, then the first credit line.
        assertEquals(listOf("Credits", "Sam Placeholder (Developer)"), credits.take(2))

        tapRow(activity, "Telegram")
        // The Telegram row puts its link in the started intent's data.
        assertEquals("https://t.me/example_maker", TestDevice.nextStarted(activity)!!.dataString)
    }
}
