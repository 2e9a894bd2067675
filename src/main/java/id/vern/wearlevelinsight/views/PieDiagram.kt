/*
 * A custom view that draws the storage pie.
 */
package id.vern.wearlevelinsight.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Storage pie: the used share (percentage, 0 to 100) over a full circle.
 */
class PieDiagram(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * There is no setter that redraws, so the owner must invalidate after changing this.
     */
    var percentage = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val box = RectF()

    override fun onDraw(canvas: Canvas) {
        box.set(0f, 0f, width.toFloat(), height.toFloat())
        paint.color = 0xFFB0BEC5.toInt()
        canvas.drawOval(box, paint)
        paint.color = 0xFF1565C0.toInt()
        // Starts at 12 o'clock and sweeps clockwise with useCenter, drawing a wedge: 25 gives 90°,
        // a quarter of the circle.
        canvas.drawArc(box, -90f, 360f * percentage / 100f, true, paint)
    }
}
