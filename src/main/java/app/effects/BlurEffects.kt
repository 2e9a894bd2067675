/*
 * Blur removal for views.
 */
package app.effects

import android.os.Build
import android.view.View

object BlurEffects {
    /**
     * Takes off the blur that DialogHelper.applyBlur or BlurRunnable put on the view.
     */
    fun clearBlur(view: View?) {
        // setRenderEffect exists only from Android 12 (API 31); on older releases, and for a null
        // view, nothing happens.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) view.setRenderEffect(null)
    }
}
