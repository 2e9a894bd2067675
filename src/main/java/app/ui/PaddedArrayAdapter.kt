/*
 * Shows items in the item_holder layout and gives every row 24 dp of left and right padding.
 */
package app.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import id.vern.wearlevelinsight.R

class PaddedArrayAdapter(
    private val context: Context,
    items: List<Any>
) : ArrayAdapter<Any>(
    context,
    R.layout.item_holder, // item layout
    R.id.item_text,   // TextView ID
    items
) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)

        // Converts dp to pixels: at density 2.75, 24 × 2.75 = 66 px, and toInt() drops any
        // fraction. Top and bottom padding are kept, and recycled views get the same value again,
        // so padding never builds up.
        val dpPadding = (24 * context.resources.displayMetrics.density).toInt()
        view.setPadding(dpPadding, view.paddingTop, dpPadding, view.paddingBottom)

        return view
    }
}
