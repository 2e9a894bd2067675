/*
 * Wraps the benchmark card's views, each looked up by id once at construction.
 */
package app.binding

import android.view.View
import id.vern.wearlevelinsight.R

/**
 * The benchmark card as StateCollector reads it: its root is the run button, the sections are
 * the result texts and the gauge.
 */
class MainBinding(card: View) {
    val root: View = card.findViewById(R.id.benchmarkButton)
    /**
     * Despite the field name, this is the write-speed text; the fields below likewise map to the
     * latency text, the previous read and latency texts, and the gauge.
     */
    val partitionSection: View = card.findViewById(R.id.writeSpeedText)
    val readText: View = card.findViewById(R.id.readSpeedText)
    val historySection: View = card.findViewById(R.id.latencyText)
    val prevWriteText: View = card.findViewById(R.id.prevWriteText)
    val storageSection: View = card.findViewById(R.id.prevReadText)
    val deviceSection: View = card.findViewById(R.id.prevLatencyText)
    val benchmarkSection: View = card.findViewById(R.id.gauge)
}
