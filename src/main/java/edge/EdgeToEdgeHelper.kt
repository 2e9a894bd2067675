/*
 * Edge-to-edge setup for an activity's root view.
 */
package edge

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Draws the screen behind the system bars and pads the root so its content stays clear of them.
 */
open class EdgeToEdgeHelper {
    companion object {
        @JvmStatic
        fun apply(activity: Activity, root: View) {
            // Turning off decor fitting lets content draw under the status and navigation bars.
            WindowCompat.setDecorFitsSystemWindows(activity.window, false)
            ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // This overwrites any padding the root had from its layout.
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                // Returning the insets unconsumed lets child views see them too.
                insets
            }
        }
    }
}
