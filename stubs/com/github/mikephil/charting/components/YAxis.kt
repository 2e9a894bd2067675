// Stand-in for MPAndroidChart's YAxis (a renderer not to be had here): keeps its data and draws
// nothing.
package com.github.mikephil.charting.components

class YAxis : AxisBase()
