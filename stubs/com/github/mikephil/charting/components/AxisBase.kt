// Stand-in for MPAndroidChart's AxisBase (a renderer not to be had here): keeps its data and
// draws nothing.
package com.github.mikephil.charting.components

import app.format.TextFormat

abstract class AxisBase : ComponentBase() {
    var granularity = 1f
    /**
     * Bounds are only stored; the library also marks them custom.
     */
    var axisMaximum = 0f
    var axisMinimum = 0f
    var valueFormatter: TextFormat? = null
    private var drawGridLines = true

    fun setDrawGridLines(enabled: Boolean) {
        drawGridLines = enabled
    }
}
