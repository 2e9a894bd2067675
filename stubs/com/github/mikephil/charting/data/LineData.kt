// Stand-in for MPAndroidChart's LineData (a renderer not to be had here): keeps its data and draws
// nothing.
package com.github.mikephil.charting.data

class LineData {
    val dataSets = ArrayList<LineDataSet>()

    /**
     * The library's also recalculates min and max.
     */
    fun addDataSet(dataSet: LineDataSet) {
        dataSets.add(dataSet)
    }
}
