/*
 * Dispatches clicks from the main screen by action code: 0 opens the backup and restore screen, 1
 * launches a StorageBenchmarkJob in the main view model's scope, and any other code shows a
 * history dialog. The dialog path loads two history lists from stores named wear_history_a and
 * wear_history_b, blurs the root layout, inflates the dialog layout and shows each label and table
 * only when its list has records. Clearing the blur is left to the callback handed to
 * showDialogWindow.
 */
package app.backup

import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TableLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.viewModelScope

import com.google.android.material.button.MaterialButton

import id.vern.wearlevelinsight.activity.BackupRestoreActivity
import id.vern.wearlevelinsight.activity.MainActivity

import app.backup2.StorageBenchmarkJob
import app.effects.BlurEffects
import app.ui.ChartUtils
import app.ui.DialogHelper
import app.ui.HistoryDialogs

import kotlinx.coroutines.launch

class MainMenuClickListener : android.view.View.OnClickListener {
    val activity: MainActivity
    val action: Int

    constructor(activity: MainActivity, action: Int) {
        this.activity = activity
        this.action = action
    }

    override fun onClick(view: View) {
        val activity = activity
        when (this.action) {
            0 -> {
                val i = MainActivity.INITIAL_VALUE
                activity.startActivity(Intent(activity, BackupRestoreActivity::class.java))
            }

            1 -> {
                val i = MainActivity.INITIAL_VALUE
                val vm = activity.viewModel
                // Running in viewModelScope ties the benchmark to the view model rather than to
                // this click, so it is cancelled only when the view model is cleared.
                vm.viewModelScope.launch(block = StorageBenchmarkJob(vm))
            }

            else -> {
                val i = MainActivity.INITIAL_VALUE
                val recordsA = HistoryDialogs.loadHistory(activity, "wear_history_a")
                val recordsB = HistoryDialogs.loadHistory(activity, "wear_history_b")
                // The blur goes on before the dialog is shown and is removed by the callback given
                // to showDialogWindow, so the two calls have to stay paired.
                DialogHelper.applyBlur(activity.binding.root as CoordinatorLayout)
                val inflater = LayoutInflater.from(activity)
                val contentView = inflater.inflate(2131558457, null)
                val labelA = contentView.findViewById<TextView>(2131362419)
                val tableA = contentView.findViewById<TableLayout>(2131362325)
                val divider = contentView.findViewById<View>(2131361996)
                val labelB = contentView.findViewById<TextView>(2131362420)
                val tableB = contentView.findViewById<TableLayout>(2131362326)
                val emptyA = recordsA.isEmpty()
                val emptyB = recordsB.isEmpty()
                // With an empty list both its label and its table are hidden, so a dialog opened
                // with no history shows neither section.
                if (emptyA) {
                    labelA.visibility = View.GONE
                    tableA.visibility = View.GONE
                } else {
                    labelA.visibility = View.VISIBLE
                    tableA.visibility = View.VISIBLE
                    DialogHelper.fillHistoryTable(activity, tableA, recordsA)
                }
                if (emptyB) {
                    labelB.visibility = View.GONE
                    tableB.visibility = View.GONE
                } else {
                    labelB.visibility = View.VISIBLE
                    tableB.visibility = View.VISIBLE
                    DialogHelper.fillHistoryTable(activity, tableB, recordsB)
                }
                // The divider only separates two visible tables, so it appears only when both
                // lists have records; with one or none it is hidden.
                if (!recordsA.isEmpty() && !recordsB.isEmpty()) {
                    divider.visibility = View.VISIBLE
                } else {
                    divider.visibility = View.GONE
                }
                val closeButton = contentView.findViewById<MaterialButton>(2131361907)
                val dialog: Dialog = DialogHelper.showDialogWindow(activity, contentView, { BlurEffects.clearBlur(ChartUtils.rootView) })
                // Closing goes through dismiss, leaving the blur cleanup to the callback given to
                // showDialogWindow.
                closeButton.setOnClickListener { dialog.dismiss() }
            }
        }
    }
}
