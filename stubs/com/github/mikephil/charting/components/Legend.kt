// Stand-in for MPAndroidChart's Legend (a renderer not to be had here): keeps its data and draws
// nothing.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.utils.Utils

class Legend : ComponentBase() {
    // Given in dp, kept in px.
    var textSize = 0f
        set(value) {
            // Unlike the library, not clamped to 6–24 dp.
            field = Utils.convertDpToPixel(value)
        }
}
