/*
 * Counts down 30 seconds in 1-second ticks, keeping the button disabled and showing the seconds
 * left. When time runs out, it treats the text as read and shows a failure text if the page never
 * loaded. DialogHelper then sets the button's final state.
 */
package app.ui

import android.os.CountDownTimer
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import id.vern.wearlevelinsight.R
import id.vern.wearlevelinsight.activity.SplashActivity
import kotlin.jvm.internal.Ref

class SplashCountdownTimer(
    private val hintTextView: TextView,
    private val button: MaterialButton,
    private val activity: SplashActivity,
    private val scrolledToEnd: Ref.BooleanRef,
    private val pageLoaded: Ref.BooleanRef
) : CountDownTimer(30 * 1000, 1 * 1000) {

    override fun onFinish() {
        // Setting the flag here means the timeout alone is enough to meet the scroll requirement.
        scrolledToEnd.element = true

        if (!pageLoaded.element) {
            button.text = activity.getString(R.string.dialog_connection_failed)
        }

        DialogHelper.updateButtonState(
            hintTextView,
            button,
            activity,
            scrolledToEnd,
            pageLoaded
        )
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 29,400 ms left shows 29s.
        val seconds = millisUntilFinished / 1000
        button.text = activity.getString(R.string.dialog_waiting) + " (${seconds}s)"
        button.isEnabled = false
    }
}
