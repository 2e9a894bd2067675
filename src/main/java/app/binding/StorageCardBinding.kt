/*
 * Holds the storage card's views: the used-share pie, plus a linear bar and a text for the free
 * space, all found once under root.
 */
package app.binding

import android.view.View
import android.widget.TextView
import com.google.android.material.progressindicator.LinearProgressIndicator
import id.vern.wearlevelinsight.R
import id.vern.wearlevelinsight.views.PieDiagram

/**
 * Binding for the storage card.
 */
class StorageCardBinding(val root: View) {
    val pie: PieDiagram = root.findViewById(R.id.storagePie)
    val freeProgress: LinearProgressIndicator = root.findViewById(R.id.storageProgress)
    val freeText: TextView = root.findViewById(R.id.storageFreeText)
}
