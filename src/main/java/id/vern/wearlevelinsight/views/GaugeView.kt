/*
 * A custom view that draws the benchmark gauge.
 */
package id.vern.wearlevelinsight.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Benchmark score gauge: a 270° track with an arc for progress out of maxValue.
 */
class GaugeView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var maxValue = 100f
    /**
     * Only progress redraws on change; maxValue has no such setter, so a new maxValue shows only
     * on the next redraw.
     */
    var progress = 0f
        set(value) { field = value; invalidate() }
    var animator: ValueAnimator? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 24f }
    private val box = RectF()

    override fun onDraw(canvas: Canvas) {
        // The 16-pixel inset keeps the 24-pixel stroke, which is centred on the box edge, inside
        // the view.
        box.set(16f, 16f, width - 16f, height - 16f)
        paint.color = 0xFFB0BEC5.toInt()
        canvas.drawArc(box, 135f, 270f, false, paint)
        paint.color = 0xFF2E7D32.toInt()
        // Angles run clockwise from 3 o'clock, so 135° is bottom-left; progress 50 of 100 sweeps
        // 135°, up to the top.
        canvas.drawArc(box, 135f, 270f * progress / maxValue, false, paint)
    }
}
