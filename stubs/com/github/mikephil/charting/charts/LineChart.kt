// Stand-in for MPAndroidChart's LineChart (a renderer not to be had here): keeps its data and
// draws nothing.
package com.github.mikephil.charting.charts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData

/**
 * Only the inflation constructor exists; the library also has one- and three-argument forms.
 */
class LineChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val description = Description()
    val animator = ChartAnimator()
    private val xAxis = XAxis()
    private val axisLeft = YAxis()
    private val axisRight = YAxis()
    private val legend = Legend()
    var data: LineData? = null
        private set
    private var touchEnabled = true
    private var dragEnabled = true
    private var scaleEnabled = true
    private var pinchZoom = false
    private var drawGridBackground = false

    fun getXAxis(): XAxis = xAxis

    fun getAxisLeft(): YAxis = axisLeft

    fun getAxisRight(): YAxis = axisRight

    fun getLegend(): Legend = legend

    /**
     * Only stores; the library's also recalculates and redraws.
     */
    fun setData(data: LineData) {
        this.data = data
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
    }

    fun setPinchZoom(enabled: Boolean) {
        pinchZoom = enabled
    }

    fun setDrawGridBackground(enabled: Boolean) {
        drawGridBackground = enabled
    }
}
