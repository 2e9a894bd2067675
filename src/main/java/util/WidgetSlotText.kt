/*
 * Formats one wear slot as widget text and writes it into one of two RemoteViews text views.
 */
package util

import android.widget.RemoteViews
import app.wear.WearSlotInfo
import id.vern.wearlevelinsight.R

object WidgetSlotText {
    /** Writes one slot's estimate into the wear widget: slot A's row when isSlotA, else slot B's. */
    fun setSlotText(views: RemoteViews, slot: WearSlotInfo, isSlotA: Boolean) {
        // Title Type A, hex 0x01 and percent 100% give "Type A: 0x01 (100%)"; a hidden slot shows
        // a dash.
        val text = if (slot.isVisible) "${slot.title}: ${slot.node1.hex} (${slot.node1.percentText})" else "-"
        views.setTextViewText(if (isSlotA) R.id.widgetSlotA else R.id.widgetSlotB, text)
    }
}
