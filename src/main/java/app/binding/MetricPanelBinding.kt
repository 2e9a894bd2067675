/*
 * Holds one slot panel's views, found by id once at construction, so a missing id throws then.
 * Each of the two nodes has a container view, a circular progress indicator for its value, a label
 * and a status text.
 */
package app.binding

import android.view.View
import android.widget.TextView
import com.google.android.material.progressindicator.CircularProgressIndicator
import id.vern.wearlevelinsight.R

/**
 * Binding for metric_panel: one slot's title, node name and two wear nodes.
 */
class MetricPanelBinding(val root: View) {
    val titleText: TextView = root.findViewById(R.id.titleText)
    val nodeNameText: TextView = root.findViewById(R.id.nodeNameText)
    val firstIndicator: View = root.findViewById(R.id.firstIndicator)
    val firstValue: CircularProgressIndicator = root.findViewById(R.id.firstValue)
    val firstLabel: TextView = root.findViewById(R.id.firstLabel)
    val firstStatus: TextView = root.findViewById(R.id.firstStatus)
    val secondIndicator: View = root.findViewById(R.id.secondIndicator)
    val secondValue: CircularProgressIndicator = root.findViewById(R.id.secondValue)
    val secondLabel: TextView = root.findViewById(R.id.secondLabel)
    val secondStatus: TextView = root.findViewById(R.id.secondStatus)
}
