// Stand-in for MPAndroidChart's Utils (a renderer not to be had here): keeps its data and draws
// nothing.
package com.github.mikephil.charting.utils

import android.content.res.Resources

/**
 * Uses system density, needing no Utils.init.
 */
object Utils {
    fun convertDpToPixel(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
