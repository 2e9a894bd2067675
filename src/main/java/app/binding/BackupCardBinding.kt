/*
 * Looks up the backup card's three views once, at construction; a missing id fails then, because
 * the properties are non-null.
 */
package app.binding

import android.view.View
import android.widget.ListView
import android.widget.TextView
import id.vern.wearlevelinsight.R

/**
 * Binding for the backup card's texts and file list.
 */
class BackupCardBinding(val root: View) {
    val emptyText: TextView = root.findViewById(R.id.backupEmptyText)
    val timeText: TextView = root.findViewById(R.id.backupTimeText)
    val fileList: ListView = root.findViewById(R.id.backupList)
}
