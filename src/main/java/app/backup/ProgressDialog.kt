/*
 * Shows a non-cancellable progress dialog over the backup and restore screen. The dialog, its
 * status text, its progress bar and the view to blur are kept in the shared HistoryDialogs holder.
 * While the dialog is showing, later calls only replace its message, so repeated status updates
 * can go through this one function.
 */
package app.backup

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.BlurRunnable
import app.ui.HistoryDialogs
import com.google.android.material.progressindicator.LinearProgressIndicator
import id.vern.wearlevelinsight.R
import id.vern.wearlevelinsight.activity.BackupRestoreActivity

fun BackupRestoreActivity.showProgressDialog(message: String) {
    // An empty message neither opens nor updates the dialog.
    if (message.isEmpty()) return
    val rootView = binding.root
    val rootLayout = rootView as? LinearLayout

    // An open dialog only gets its text updated
    if (HistoryDialogs.dialog != null && HistoryDialogs.dialog!!.isShowing) {
        HistoryDialogs.statusText?.text = message
        return
    }

    val dialogView = LayoutInflater.from(this).inflate(2131558456, null)
    
    HistoryDialogs.progressIndicator = dialogView.findViewById<LinearProgressIndicator>(R.id.dialog_progress)
    HistoryDialogs.statusText = dialogView.findViewById<TextView>(R.id.dialog_status)
    
    HistoryDialogs.statusText?.text = message
    HistoryDialogs.progressIndicator?.progress = 0
    
    // Uses the window's root view when the binding root is not a LinearLayout.
    HistoryDialogs.blurView = rootLayout ?: window?.decorView?.rootView
    
    val dialog = Dialog(this).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(dialogView)
        setCancelable(false)
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setDimAmount(0.7f)
            // -2 is WRAP_CONTENT for both width and height.
            setLayout(-2, -2)
        }
        show()
    }

    HistoryDialogs.dialog = dialog

    // The 100 ms delay lets the dialog appear before BlurRunnable runs.
    Handler(Looper.getMainLooper()).postDelayed(BlurRunnable(), 100L)
}
