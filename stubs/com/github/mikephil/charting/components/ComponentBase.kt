// Stand-in for MPAndroidChart's ComponentBase (a renderer not to be had here): keeps its data and
// draws nothing.
package com.github.mikephil.charting.components

import android.graphics.Color

abstract class ComponentBase {
    var isEnabled = true
    var textColor = Color.BLACK
}
