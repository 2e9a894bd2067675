/*
 * Backs a RecyclerView of checkboxes with Partition items, with restore fixed at construction so
 * one adapter only ever shows and sets one of the two flags. The owner assigns items and later
 * reads selectedItems to pass on. setAllChecked writes every flag itself and redraws all rows.
 */
package adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.checkbox.MaterialCheckBox
import model.Partition

/**
 * A list of ticked items: the backup list uses isSelectedToBackup, the restore list
 * isSelectedToRestore. A tap hands the item to partitionSelectedCallback, which flips its flag.
 */
class BackupListAdapter(
    private val restore: Boolean = false,
    private val partitionSelectedCallback: (Partition) -> Unit,
) : RecyclerView.Adapter<BackupListAdapter.Holder>() {
    class Holder(val box: CheckBox) : RecyclerView.ViewHolder(box)

    /**
     * Assigning a new list does not notify the adapter, so the caller has to call a notify method
     * afterwards.
     */
    var items: List<Partition> = emptyList()

    /**
     * Built fresh on each read, so later taps never change a list already handed out.
     */
    val selectedItems: ArrayList<Partition>
        get() = ArrayList(items.filter { isChecked(it) })

    private fun isChecked(item: Partition) = if (restore) item.isSelectedToRestore else item.isSelectedToBackup

    @SuppressLint("NotifyDataSetChanged")
    fun setAllChecked(checked: Boolean) {
        for (item in items) {
            if (restore) item.isSelectedToRestore = checked else item.isSelectedToBackup = checked
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(MaterialCheckBox(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.box.text = item.name
        holder.box.isChecked = isChecked(item)
        // A click listener rather than a checked-change listener, so setting isChecked above while
        // binding a recycled row never triggers the callback.
        holder.box.setOnClickListener { partitionSelectedCallback(item) }
    }

    override fun getItemCount() = items.size
}
