/*
 * Holds the wear card's views.
 */
package app.binding

import android.view.View
import android.widget.TextView
import id.vern.wearlevelinsight.R

/**
 * Binding for the wear card: partition count and the two slot panels.
 */
class WearCardBinding(val root: View) {
    val partitionCountText: TextView = root.findViewById(R.id.partitionCountText)
    /**
     * Each panel binding searches only its own panel's subtree, so slot A and slot B can use the
     * same inner ids.
     */
    val slotA = MetricPanelBinding(root.findViewById(R.id.slotAPanel))
    val slotB = MetricPanelBinding(root.findViewById(R.id.slotBPanel))
}
