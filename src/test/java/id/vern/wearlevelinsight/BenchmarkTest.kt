/*
 * Exercises the dashboard's benchmark button and latency gauge under Robolectric, reading results
 * back from the default preferences, where the screen keeps them as formatted text.
 */
package id.vern.wearlevelinsight

import androidx.preference.PreferenceManager
import com.google.android.material.button.MaterialButton
import id.vern.wearlevelinsight.activity.MainActivity
import id.vern.wearlevelinsight.views.GaugeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BenchmarkTest {
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        TestDevice.layOut()
    }

    private fun dashboard(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The dashboard is used only once its loading dialog is gone and the view model's status
        // is initialized.
        TestDevice.await { activity.dialog == null && activity.viewModel.status.value.isInitialized }
        return activity
    }

    private fun gauge(activity: MainActivity) = activity.findViewById<GaugeView>(R.id.gauge)

    @Test
    fun benchmarkButtonMeasuresShowsAndKeepsTheResults() {
        val activity = dashboard()
        val button = activity.findViewById<MaterialButton>(R.id.benchmarkButton)
        button.performClick()
        ShadowLooper.idleMainLooper()
        // During the run the button is disabled and reads ...; it is enabled again when the
        // results are in.
        assertFalse(button.isEnabled)
        assertEquals("...", button.text.toString())

        // The measurement really runs, so this wait is given a far larger limit.
        TestDevice.await(120000) { button.isEnabled }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val write = prefs.getString("benchmark_prev_write", null)!!
        val latency = prefs.getString("benchmark_prev_latency", null)!!
        // Throughput is kept with a /s suffix and latency as whole microseconds with a µs suffix,
        // which toLong below relies on.
        assertTrue(write.endsWith("/s") && prefs.getString("benchmark_prev_read", null)!!.endsWith("/s"))
        assertTrue(latency.endsWith(" µs"))
        val screen = TestDevice.texts(activity.binding.root)
        assertTrue(screen.containsAll(listOf(write, latency)))
        val micros = latency.removeSuffix(" µs").toLong()
        // Score from latency: 3000 µs or more scores 0, otherwise linear, e.g. 1500 µs gives (3000
        // - 1500) / 3000 * 100 = 50, truncated by toInt.
        val score = if (micros >= 3000) 0 else ((3000.0 - micros) / 3000.0 * 100).toInt()
        assertEquals(score.toFloat(), gauge(activity).progress)
        assertEquals("Run benchmark", button.text.toString())
    }

    @Test
    fun storedLatencyScoresTheGaugeAndSlowStorageScoresNothing() {
        // A stored latency alone sets the gauge when the dashboard opens, without running the
        // benchmark.
        prefs.edit().putString("benchmark_prev_latency", "1500 µs").apply()
        val fast = dashboard()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(50f, gauge(fast).progress)
        assertTrue(TestDevice.texts(fast.binding.root).contains("1500 µs"))

        // 4500 µs is past the 3000 µs limit, so the score is 0.
        prefs.edit().putString("benchmark_prev_latency", "4500 µs").apply()
        val slow = dashboard()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(0f, gauge(slow).progress)
    }
}
