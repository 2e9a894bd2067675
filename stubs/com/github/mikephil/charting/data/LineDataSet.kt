// Stand-in for MPAndroidChart's LineDataSet (a renderer not to be had here): keeps its data and
// draws nothing.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.drawable.Drawable
import com.github.mikephil.charting.utils.Utils

class LineDataSet(entries: List<Entry>?, private val label: String) {
    val entries: List<Entry> = entries ?: ArrayList()
    var mode = Mode.LINEAR
    var cubicIntensity = 0f
    var color = Color.BLACK
    var valueTextColor = Color.BLACK
    var fillDrawable: Drawable? = null
    // The sizes below are given in dp and kept in px.
    var lineWidth = 0f
        set(value) {
            // Not clamped to 0–10 dp, unlike the library.
            field = Utils.convertDpToPixel(value)
        }
    var circleRadius = 0f
        set(value) {
            // The library ignores radii below 1.
            field = Utils.convertDpToPixel(value)
        }
    var valueTextSize = 0f
        set(value) {
            field = Utils.convertDpToPixel(value)
        }
    private var circleColor = Color.BLACK
    private var drawFilled = false
    private var drawCircles = true
    private var drawHorizontalHighlightIndicator = true
    private var drawValues = true

    fun setCircleColor(color: Int) {
        circleColor = color
    }

    fun setDrawFilled(enabled: Boolean) {
        drawFilled = enabled
    }

    fun setDrawCircles(enabled: Boolean) {
        drawCircles = enabled
    }

    fun setDrawHorizontalHighlightIndicator(enabled: Boolean) {
        drawHorizontalHighlightIndicator = enabled
    }

    fun setDrawValues(enabled: Boolean) {
        drawValues = enabled
    }

    /**
     * The library also has STEPPED, CUBIC_BEZIER and HORIZONTAL_BEZIER.
     */
    enum class Mode { LINEAR }
}
