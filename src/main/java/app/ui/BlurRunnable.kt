/*
 * Blurs HistoryDialogs.blurView with a 25-pixel mirrored RenderEffect, and records it as
 * ChartUtils.rootView, but only while HistoryDialogs.dialog is showing.
 */
package app.ui

import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.view.View

class BlurRunnable : Runnable {
    override fun run() {
        // Pastikan dialog masih ada dan belum ditutup
        if (HistoryDialogs.dialog != null && HistoryDialogs.dialog!!.isShowing()) {
            val bgView: View? = HistoryDialogs.blurView
            // RenderEffect exists only from API 31, so older devices skip the blur entirely.
            if (bgView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ChartUtils.rootView = bgView
                try {
                    bgView.setRenderEffect(
                        RenderEffect.createBlurEffect(25f, 25f, Shader.TileMode.MIRROR)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
