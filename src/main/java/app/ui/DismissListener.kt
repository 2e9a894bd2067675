/*
 * A dialog dismiss listener tied to a countdown timer.
 */
package app.ui

import android.content.DialogInterface
import android.os.CountDownTimer

/**
 * mode 1 stops the agreement countdown when its dialog closes.
 */
class DismissListener(private val mode: Int, private val timer: CountDownTimer) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // cancel stops any further ticks and the finish call; other modes leave the timer running.
        if (mode == 1) timer.cancel()
    }
}
