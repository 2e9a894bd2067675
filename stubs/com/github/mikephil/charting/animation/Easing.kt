// Stand-in for MPAndroidChart's Easing (a renderer not to be had here): keeps its data and draws
// nothing.
package com.github.mikephil.charting.animation

import android.animation.TimeInterpolator

object Easing {
    /**
     * The library offers many more curves.
     */
    val Linear = TimeInterpolator { input -> input }
}
