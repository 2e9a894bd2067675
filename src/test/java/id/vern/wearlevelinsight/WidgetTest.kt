/*
 * Checks the two home-screen widgets against the device folder. Each is added through
 * Robolectric's AppWidgetManager shadow and handed an update broadcast. The test then polls until
 * its pushed views show the expected texts. After a wear value file is rewritten, a refresh
 * broadcast must show the new value, so the providers must read the file again on each update.
 */
package id.vern.wearlevelinsight

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.widget.ImageView
import id.vern.wearlevelinsight.widgets.DashboardWidgetProvider
import id.vern.wearlevelinsight.widgets.WearlevelWidgetProvider
import java.io.File
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private lateinit var device: File
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = shadowOf(AppWidgetManager.getInstance(app))

    @Before
    fun setUp() {
        device = TestDevice.layOut()
    }

    private fun setWearA(hex: String) =
        File(device, "sys/devices/platform/soc/1d84000.ufshc/health_descriptor/life_time_estimation_a").writeText(hex + "\n")

    /**
     * Adds a widget and hands the update broadcast to its provider (Robolectric would deliver an
     * explicit broadcast to every widget receiver), then waits for the pushed views to show [expected].
     */
    private fun addAndUpdate(provider: AppWidgetProvider, layout: Int, vararg expected: String): Int {
        // createWidget only registers a widget with this layout; the provider is called by hand
        // next.
        val id = manager.createWidget(provider.javaClass, layout)
        // The update intent carries only this widget's id.
        provider.onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        awaitShown(id, *expected)
        return id
    }

    private fun awaitShown(id: Int, vararg expected: String) =
        TestDevice.await { TestDevice.texts(manager.getViewFor(id)).containsAll(expected.toList()) }

    @Test
    fun dashboardWidgetShowsTheDeviceAndRefreshes() {
        val provider = DashboardWidgetProvider()
        val id = addAndUpdate(provider, R.layout.widget_dashboard_layout,
            "ROBOLECTRIC", "CPU : SM8250", "GPU : Adreno650v2", "Slot : Slot A", "Charge full : 4500",
            "UFS: Type A 0x01 (100%), Type B 0x02 (90%)")
        setWearA("0x03")
        provider.onReceive(app, Intent(DashboardWidgetProvider.ACTION_REFRESH))
        // Only type A changed; type B must still show its earlier value.
        awaitShown(id, "UFS: Type A 0x03 (80%), Type B 0x02 (90%)")
        // The placeholder picture, as no known model matches.
        TestDevice.await { manager.getViewFor(id).findViewById<ImageView>(R.id.deviceImage).drawable != null }
    }

    @Test
    fun wearLevelWidgetReadsTheWearFreshOnEachUpdate() {
        val provider = WearlevelWidgetProvider()
        val id = addAndUpdate(provider, R.layout.widget_wearlevel_layout,
            "UFS phone storage", "Type A: 0x01 (100%)", "Type B: 0x02 (90%)")
        setWearA("0x0a")
        provider.onReceive(app, Intent(WearlevelWidgetProvider.ACTION_REFRESH))
        // The new value must replace the old one on this refresh.
        awaitShown(id, "Type A: 0x0a (10%)")
    }
}
