/*
 * Shows an error string on the UI thread by posting a MessageRunnable for the activity to the main
 * looper. All three branches post the same runnable, so mode does not change the result, and
 * invoke may be called from any thread.
 */
package app.backup

import android.os.Handler
import android.os.Looper
import app.util.MessageRunnable
import id.vern.wearlevelinsight.activity.BackupRestoreActivity

class ErrorToastListener(
    private val activity: BackupRestoreActivity,
    private val mode: Int,
) : (String) -> Unit {
    override fun invoke(err: String) {
        when (mode) {
            0 -> Handler(Looper.getMainLooper()).post(MessageRunnable(activity, 5, err))
            1 -> Handler(Looper.getMainLooper()).post(MessageRunnable(activity, 5, err))
            else -> Handler(Looper.getMainLooper()).post(MessageRunnable(activity, 5, err))
        }
    }
}
