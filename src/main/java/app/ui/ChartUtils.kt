package app.ui

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import com.github.mikephil.charting.charts.LineChart
import id.vern.wearlevelinsight.R
import id.vern.wearlevelinsight.activity.MainActivity
import r2.C_2
import r2.E_2
import r2.I_2
import r2.J_2
import r2.K
import r2.M_2
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket

/**
 * The companion holds stateless chart and stream helpers. Subclasses only supply the abstract
 * event callbacks.
 */
abstract class ChartUtils {
    companion object {
        var rootView: View? = null


        val I_2.asBufferedSource: C_2
            get() = C_2(this)

        val K.asBufferedSink: E_2
            get() = E_2(this)

        fun createDataSet(
            activity: MainActivity,
            entries: List<y0.c_2>?,
            label: String,
            mainColorRes: Int
        ): y0.e {
            // Falls back to red when the colour resource cannot be resolved, so a bad id does not
            // abort chart setup.
            val safeColor = try { activity.getColor(mainColorRes) } catch (e: Exception) { Color.RED }
            // Fields first receive defaults, and several (a, b, D, A, F, m, v) are reassigned
            // further down. The later assignment is the one that takes effect.
            val dataSet = y0.e().apply {
                a = null
                b = null
                c = "DataSet"
                d = 1
                e = true
                g = 3
                h = Float.NaN
                i = Float.NaN
                j = true
                k = true
                l = F0.c_2(0)
                m = 17f
                n = true
                a = ArrayList()
                b = ArrayList()
                (a as ArrayList<Int>).add(Color.rgb(140, 234, 255))
                (b as ArrayList<Int>).add(Color.BLACK)
                c = label
                // -3.4028235E38f is -Float.MAX_VALUE. Maxima start at the lowest value and minima
                // at the highest, so the first entry replaces both.
                p = -3.4028235E38f
                q = Float.MAX_VALUE
                r = -3.4028235E38f
                s = Float.MAX_VALUE
                o = entries ?: ArrayList()

                // With null or empty entries the bounds keep their sentinels, leaving min greater
                // than max.
                if (!o.isNullOrEmpty()) {
                    p = -3.4028235E38f
                    q = Float.MAX_VALUE
                    r = -3.4028235E38f
                    s = Float.MAX_VALUE
                    for (entry in o as List<y0.c_2?>) {
                        // Null entries are skipped and do not affect the bounds. s/r track the
                        // min/max of i, and q/p track the min/max of g.
                        if (entry == null) continue
                        if (entry.i < s) s = entry.i
                        if (entry.i > r) r = entry.i
                        if (entry.g < q) q = entry.g
                        if (entry.g > p) p = entry.g
                    }
                }

                t = Color.rgb(255, 187, 115)
                u = true
                v = true
                w = F0.g_2.c(0.5f)
                x = Color.rgb(140, 234, 255)
                z = 85
                A = 2.5f
                B = false
                C = 1
                D = null
                E = -1
                F = 8.0f
                G = 4.0f
                H = 0.2f
                I = m2.n_2()
                J = true
                K = true
                D = ArrayList()
                D.clear()
                D.add(Color.rgb(140, 234, 255))
                C = 1
                H = 0.2f
                B = true
                J = true
                A = F0.g_2.c(2.0f)
                F = F0.g_2.c(4.0f)
                if (D == null) D = ArrayList()
                D.clear()
                D.add(safeColor)
                if (a == null) a = ArrayList()
                a.clear()
                a.add(safeColor)
                v = false
                m = F0.g_2.c(10.0f)
                j = true
                // The fill fades from alpha 150/255 at the top to fully transparent at the bottom,
                // using the line's own RGB.
                y = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(
                        Color.argb(150, Color.red(safeColor), Color.green(safeColor), Color.blue(safeColor)),
                        Color.argb(0, Color.red(safeColor), Color.green(safeColor), Color.blue(safeColor))
                    )
                )

                // Ensure text colors adapt
                val typedValue = TypedValue()
                // This relies on textColorPrimary resolving to a colour resource. If resourceId
                // stays 0, getColor throws Resources.NotFoundException. The label colour list ends
                // up holding only this colour.
                activity.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
                val themeColor = activity.getColor(typedValue.resourceId)
                b.clear()
                b.add(themeColor)
            }
            return dataSet
        }

        /**
         * Carries the same resource-id requirement as the text colour lookup in createDataSet.
         */
        fun getThemeTextColor(activity: MainActivity): Int {
            val typedValue = TypedValue()
            activity.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
            return activity.getColor(typedValue.resourceId)
        }

        // Detects the "getsockname failed" error wrapped in an AssertionError
        fun isSocketClosedError(error: AssertionError): Boolean {
            // Both conditions are required. A null message or a missing cause yields false.
            return error.cause != null &&
                    error.message?.contains("getsockname failed") == true
        }

        // Lazy value that runs the initializer on first access
        fun createLazy(initializer: M1.a_2): z1.c_2 {
            return z1.k_2().apply {
                g = initializer
                h = z1.i.a
            }
        }

        fun createInitializedLazy(initializer: M1.a_2): z1.h_2 {
            return z1.h_2(initializer)
        }

        fun configureChart(activity: MainActivity, chart: LineChart) {

            // chart styling
            chart.description.a = false
            chart.setTouchEnabled(true)
            chart.setDragEnabled(true)
            chart.setScaleEnabled(true)
            chart.setPinchZoom(true)
            chart.setDrawGridBackground(false)

            // x-axis
            chart.getXAxis().apply {
                B = 2
                q = false
                e = getThemeTextColor(activity)
                o = 1f
                p = true
                // The default constructor formats dates, so x values must be epoch milliseconds.
                f = ChartValueFormatter()
            }

            // y-axis
            chart.getAxisLeft().apply {
                w = true
                x = 105f
                // This uses y before it is zeroed. The value is overwritten two lines below.
                z = kotlin.math.abs(105f - y)
                v = true
                y = 0f
                // Must follow the y assignment: |105 − 0| = 105. The axis therefore spans 0–105,
                // leaving headroom above 100%.
                z = kotlin.math.abs(x - 0f)
                q = true
                e = getThemeTextColor(activity)
                // Values of 1 or less show the no-data label instead of a percent.
                f = ChartValueFormatter(activity)
            }
            chart.getAxisRight().apply { a = false }

            // legend
            chart.getLegend().apply {
                a = true                   // enable/disable legend
                e = getThemeTextColor(activity)  // themed color
                d = F0.g_2.c(12f)            // text size in px
            }
        }


        fun bufferedSink(sink: OutputStream): r2.c_2 {
            return r2.c_2(sink, 1, M_2())
        }

        @Throws(IOException::class)
        fun socketSink(socket: Socket): r2.c_2 {
            val timeout = J_2(socket)
            val outputStream = socket.getOutputStream()
            val sink = r2.c_2(outputStream, 1, timeout)
            // The same J_2 instance goes to both the inner and the outer object, so they share one
            // timeout.
            return r2.c_2(timeout, 0, sink)
        }

        fun bufferedSource(source: InputStream): r2.d_2 {
            return r2.d_2(source, M_2())
        }

        @Throws(IOException::class)
        fun socketSource(socket: Socket): r2.d_2 {
            val timeout = J_2(socket)
            val inputStream = socket.getInputStream()
            val source = r2.d_2(inputStream, timeout)
            // As with socketSink, the inner and outer objects share a single J_2 timeout.
            return r2.d_2(timeout, source)
        }
        fun setChartData(
            activity: MainActivity,
            chart: LineChart,
            entriesA: List<y0.c_2>,
            entriesB: List<y0.c_2>
        ) {
            // Level is drawn from an app colour and temperature from a platform red.
            val levelColor = R.color.white
            val tempColor = android.R.color.holo_red_dark

            val levelDataSet = ChartUtils.createDataSet(activity, entriesA, activity.getString(R.string.label_battery_level), levelColor)
            val tempDataSet = ChartUtils.createDataSet(activity, entriesB, activity.getString(R.string.label_battery_temp), tempColor)

            // create LineData
            val lineData = y0.d_2().apply {
                // Bounds start at the same inverted min/max sentinels used for data sets.
                a = -3.4028235E38f
                b = Float.MAX_VALUE
                c = -3.4028235E38f
                d = Float.MAX_VALUE
                e = -3.4028235E38f
                f = Float.MAX_VALUE
                g = -3.4028235E38f
                h = Float.MAX_VALUE
                i = ArrayList()

                // A data set is added only when its entries are non-empty. If both lists are
                // empty, the chart gets data with no sets.
                if (entriesA.isNotEmpty()) {
                    a(levelDataSet)
                    i.add(levelDataSet)
                }
                if (entriesB.isNotEmpty()) {
                    a(tempDataSet)
                    i.add(tempDataSet)
                }
            }

            // assign data to chart
            chart.setData(lineData)

            // animate chart
            val chartAnimator = chart.y
            // phaseX runs from 0 to 1 over 1500 ms. The update listener taken from the same object
            // receives every frame.
            ObjectAnimator.ofFloat(chartAnimator, "phaseX", 0f, 1f).apply {
                interpolator = v0.c_2.a
                duration = 1500
                addUpdateListener(chartAnimator.a)
            }.start()

            // refresh chart
            chart.invalidate()
        }
    }

    abstract fun onFilterEvent(
        data: List<*>,
        filter: String
    ): List<Any?>?



    abstract fun onDataEvent(
        stream: u.g_2,
        data: Any?,
        flags: Any?
    ): Boolean

    abstract fun onHeadersEvent(
        stream: u.g_2,
        headers: u.c_2
    ): Boolean

    abstract fun onSettingsEvent(
        settingsStream: u.f_2,
        settings: u.f_2
    )

    abstract fun onPriorityEvent(
        stream: u.g_2,
        priority: u.f_2,
        streamId: u.f_2
    ): Boolean

    abstract fun onPingEvent(
        ackFrame: u.f_2,
        ackMessage: Thread
    )
}
