/*
 * Builds the backup screen's binding in one step: inflate loads the layout and looks up every
 * child by id into an immutable holder. The backup and restore panels each have a switch, a list
 * and an action button. ContentBinding wraps the app bar so the screen can reach its toolbar.
 */
package databinding

import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import id.vern.wearlevelinsight.R
import layoutbinding.ContentBinding

/**
 * Binding for activity_backup_restore.
 */
class ActivityBackupRestoreBinding(
    val root: LinearLayout,
    val content: ContentBinding,
    val toggleGroup: MaterialButtonToggleGroup,
    val modeSwitch: CompoundButton,
    val backupSwitch: CompoundButton,
    val backupList: RecyclerView,
    val backupButton: MaterialButton,
    val restoreSwitch: CompoundButton,
    val restoreList: RecyclerView,
    val restoreButton: MaterialButton,
    val imageButton: MaterialButton,
    val backupPanel: LinearLayout,
    val restorePanel: LinearLayout,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityBackupRestoreBinding {
            // A null parent means the root's own layout_ attributes are not applied at inflation.
            val root = inflater.inflate(R.layout.activity_backup_restore, null) as LinearLayout
            // The arguments are positional, so each id must sit in the slot of its matching
            // parameter and resolve to that view type; otherwise construction fails with a cast or
            // null error.
            return ActivityBackupRestoreBinding(
                root, ContentBinding(root.findViewById(R.id.appBar)), root.findViewById(R.id.toggleGroup),
                root.findViewById(R.id.modeSwitch), root.findViewById(R.id.backupSwitch), root.findViewById(R.id.backupList),
                root.findViewById(R.id.backupButton), root.findViewById(R.id.restoreSwitch), root.findViewById(R.id.restoreList),
                root.findViewById(R.id.restoreButton), root.findViewById(R.id.imageButton), root.findViewById(R.id.backupPanel),
                root.findViewById(R.id.restorePanel),
            )
        }
    }
}
