/*
 * Lets callers suppress or resume layout of a ViewGroup with no version check of their own, since
 * the call is gated here.
 */
package transition;

import android.os.Build;
import android.view.ViewGroup;

public final class ViewGroupUtils {
    // ViewGroup.suppressLayout is public from API 29; on older versions this does nothing.
    public static void suppressLayout(ViewGroup viewGroup, boolean suppress) {
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(suppress);
        }
    }
}
