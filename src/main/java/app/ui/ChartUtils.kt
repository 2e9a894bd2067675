/*
 * Builds and styles MPAndroidChart line charts for the activity, and also offers Okio adapters for
 * streams and sockets, lazy-value factories and a socket-error check. configureChart styles the
 * axes and legend, and setChartData supplies the series. setChartData builds each series through
 * createDataSet and starts a reveal animation. Colors are read from the activity theme at the time
 * of each call. The abstract event callbacks are left to subclasses, and rootView is one nullable
 * slot shared through the companion.
 */
package app.ui

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import com.github.mikephil.charting.charts.LineChart
import id.vern.wearlevelinsight.R
import id.vern.wearlevelinsight.activity.MainActivity
import app.result.SynchronizedLazyImpl
import app.result.UnsafeLazyImpl
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import okio.BufferedSink
import okio.BufferedSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket

abstract class ChartUtils {
    companion object {
        var rootView: View? = null


        /**
         * Each access calls buffer() again and returns a new wrapper, so keep one result; bytes
         * read ahead into one wrapper are not seen by another.
         */
        val Source.asBufferedSource: BufferedSource
            get() = buffer()

        /**
         * As with asBufferedSource, each access makes a new wrapper, and bytes written to it reach
         * the sink only on flush or close.
         */
        val Sink.asBufferedSink: BufferedSink
            get() = buffer()

        fun createDataSet(
            activity: MainActivity,
            entries: List<Entry>?,
            label: String,
            mainColorRes: Int
        ): LineDataSet {
            // A color id that getColor cannot resolve falls back to red, so the rest of the data
            // set is still built.
            val safeColor = try { activity.getColor(mainColorRes) } catch (e: Exception) { Color.RED }
            val dataSet = LineDataSet(entries, label).apply {
                mode = LineDataSet.Mode.LINEAR
                cubicIntensity = 0.2f
                setDrawFilled(true)
                setDrawCircles(true)
                lineWidth = 2.0f
                circleRadius = 4.0f
                setCircleColor(safeColor)
                color = safeColor
                setDrawHorizontalHighlightIndicator(false)
                valueTextSize = 10.0f
                setDrawValues(true)
                // The fill fades from the line's own RGB at alpha 150 at the top to alpha 0 at the
                // bottom; for 0xFFFF0000 that is argb(150,255,0,0) down to argb(0,255,0,0).
                fillDrawable = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(
                        Color.argb(150, Color.red(safeColor), Color.green(safeColor), Color.blue(safeColor)),
                        Color.argb(0, Color.red(safeColor), Color.green(safeColor), Color.blue(safeColor))
                    )
                )

                // Ensure text colors adapt
                val typedValue = TypedValue()
                // With resolveRefs true the theme attribute is followed to its resource, and
                // getColor reads that resourceId, so value labels take the current theme's primary
                // text color.
                activity.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
                val themeColor = activity.getColor(typedValue.resourceId)
                valueTextColor = themeColor
            }
            return dataSet
        }

        /**
         * Same lookup as in createDataSet; configureChart calls it separately for the x-axis, the
         * y-axis and the legend.
         */
        fun getThemeTextColor(activity: MainActivity): Int {
            val typedValue = TypedValue()
            activity.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
            return activity.getColor(typedValue.resourceId)
        }

        // Detects the "getsockname failed" error wrapped in an AssertionError
        fun isSocketClosedError(error: AssertionError): Boolean {
            // Both parts must hold: the text without a cause, or a cause without the text, gives
            // false, and so does a null message.
            return error.cause != null &&
                    error.message?.contains("getsockname failed") == true
        }

        // Lazy value that runs the initializer on first access
        fun <T> createLazy(initializer: () -> T): Lazy<T> {
            return SynchronizedLazyImpl(initializer)
        }

        fun <T> createInitializedLazy(initializer: () -> T): Lazy<T> {
            return UnsafeLazyImpl(initializer)
        }

        /**
         * Only styling happens here; no data is set.
         */
        fun configureChart(activity: MainActivity, chart: LineChart) {

            // chart styling
            chart.description.isEnabled = false
            chart.setTouchEnabled(true)
            chart.setDragEnabled(true)
            chart.setScaleEnabled(true)
            chart.setPinchZoom(true)
            chart.setDrawGridBackground(false)

            // x-axis
            chart.getXAxis().apply {
                position = XAxis.XAxisPosition.BOTTOM
                setDrawGridLines(false)
                textColor = getThemeTextColor(activity)
                // Granularity 1 keeps x labels at least one unit apart; the no-argument formatter
                // reads each x value as epoch milliseconds and prints month and two-digit year.
                granularity = 1f
                valueFormatter = ChartValueFormatter()
            }

            // y-axis
            chart.getAxisLeft().apply {
                axisMaximum = 105f
                axisMinimum = 0f
                // With these bounds the axis spans 0–105,
                // leaving headroom above 100%.
                setDrawGridLines(true)
                textColor = getThemeTextColor(activity)
                // The activity formatter prints values of 1 or less as the no-data label, so the 0
                // tick at the axis minimum shows that label, while a tick at 50 shows 50%.
                valueFormatter = ChartValueFormatter(activity)
            }
            chart.getAxisRight().apply { isEnabled = false }

            // legend
            chart.getLegend().apply {
                isEnabled = true                   // enable/disable legend
                textColor = getThemeTextColor(activity)  // themed color
                textSize = 12f               // text size in dp, kept in px
            }
        }


        fun bufferedSink(sink: OutputStream): Sink {
            return sink.sink()
        }

        @Throws(IOException::class)
        fun socketSink(socket: Socket): Sink {
            return socket.sink()
        }

        fun bufferedSource(source: InputStream): Source {
            return source.source()
        }

        @Throws(IOException::class)
        fun socketSource(socket: Socket): Source {
            return socket.source()
        }
        /**
         * entriesA becomes the battery-level series and entriesB the temperature series, each in
         * its own fixed color.
         */
        fun setChartData(
            activity: MainActivity,
            chart: LineChart,
            entriesA: List<Entry>,
            entriesB: List<Entry>
        ) {
            val levelColor = R.color.white
            val tempColor = android.R.color.holo_red_dark

            // Both data sets are built even when their list is empty; the checks below decide
            // which ones reach the chart.
            val levelDataSet = ChartUtils.createDataSet(activity, entriesA, activity.getString(R.string.label_battery_level), levelColor)
            val tempDataSet = ChartUtils.createDataSet(activity, entriesB, activity.getString(R.string.label_battery_temp), tempColor)

            // create LineData
            val lineData = LineData().apply {
                // An empty list adds no series, so with both lists empty the chart gets a LineData
                // with no data sets.
                if (entriesA.isNotEmpty()) {
                    addDataSet(levelDataSet)
                }
                if (entriesB.isNotEmpty()) {
                    addDataSet(tempDataSet)
                }
            }

            // assign data to chart
            chart.setData(lineData)

            // animate chart
            val chartAnimator = chart.animator
            // phaseX runs from 0 to 1 over 1500 ms. A listener that redraws the chart
            // receives every frame.
            ObjectAnimator.ofFloat(chartAnimator, "phaseX", 0f, 1f).apply {
                // phaseX sets how much of each line along x is drawn, so the lines grow from left
                // to right over the animation.
                interpolator = Easing.Linear
                duration = 1500
                addUpdateListener { chart.postInvalidate() }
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
        stream: Any?,
        data: Any?,
        flags: Any?
    ): Boolean

    abstract fun onHeadersEvent(
        stream: Any?,
        headers: Any?
    ): Boolean

    abstract fun onSettingsEvent(
        settingsStream: Any?,
        settings: Any?
    )

    abstract fun onPriorityEvent(
        stream: Any?,
        priority: Any?,
        streamId: Any?
    ): Boolean

    abstract fun onPingEvent(
        ackFrame: Any?,
        ackMessage: Thread
    )
}
