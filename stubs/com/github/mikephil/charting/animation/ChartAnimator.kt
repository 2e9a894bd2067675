// Stand-in for MPAndroidChart's ChartAnimator (a renderer not to be had here): keeps its data and
// draws nothing.
package com.github.mikephil.charting.animation

/**
 * Lacks the library's phaseY and animate methods.
 */
class ChartAnimator {
    // Set through reflection by an ObjectAnimator on "phaseX".
    var phaseX = 1f
}
