/*
 * Watches scrolling and, the first time the content's end comes within 10 px of the viewport
 * bottom, sets scrolledToEnd and refreshes the button through DialogHelper.
 */
package app.ui

import android.view.ViewTreeObserver
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import id.vern.wearlevelinsight.activity.SplashActivity
import kotlin.jvm.internal.Ref

class ScrollBottomListener(
    private val scrollView: ScrollView,
    private val scrolledToEnd: Ref.BooleanRef,
    private val pageLoaded: Ref.BooleanRef,
    private val button: MaterialButton,
    private val activity: SplashActivity,
    private val hintTextView: TextView
) : ViewTreeObserver.OnScrollChangedListener {

    override fun onScrollChanged() {
        val diff =
            scrollView.getChildAt(0).bottom - (scrollView.height + scrollView.scrollY)

        // Allows 10 px of slack: bottom 1200, height 800 and scrollY 392 give 8, which counts as
        // the end.
        if (diff <= 10) {
            // The flag check makes the button update run once. Later scroll events near the end do
            // nothing, and scrolling back up never clears the flag.
            if (!scrolledToEnd.element) {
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
}
