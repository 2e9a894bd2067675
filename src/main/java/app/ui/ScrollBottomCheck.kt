/*
 * Runs once as a Runnable: if the content's end is already in view, it marks the text as read and
 * refreshes the button through DialogHelper.
 */
package app.ui

import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import id.vern.wearlevelinsight.activity.SplashActivity
import kotlin.jvm.internal.Ref

class ScrollBottomCheck(
    private val scrollView: ScrollView,
    private val scrolledToEnd: Ref.BooleanRef,
    private val pageLoaded: Ref.BooleanRef,
    private val button: MaterialButton,
    private val activity: SplashActivity,
    private val hintTextView: TextView
) : Runnable {

    override fun run() {
        // Content bottom minus viewport bottom: bottom 1200, height 800 and scrollY 400 give 0.
        // Content shorter than the view gives a negative value, which also counts as the end.
        val diff =
            scrollView.getChildAt(0).bottom - (scrollView.height + scrollView.scrollY)

        if (diff <= 0) {
            scrolledToEnd.element = true

            DialogHelper.updateButtonState(
                hintTextView,
                button,
                activity,
                pageLoaded,
                scrolledToEnd
            )
        }
    }
}
