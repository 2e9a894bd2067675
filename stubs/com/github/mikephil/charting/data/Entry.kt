// Stand-in for MPAndroidChart's Entry (a renderer not to be had here): keeps its data and draws
// nothing.
package com.github.mikephil.charting.data

/**
 * Immutable here; the library's x and y are settable.
 */
class Entry(val x: Float, val y: Float)
