/*
 * Turns a click into one of two actions chosen by kind. Kind 0 reads target as a CreditsPreference
 * and argument as its PreferenceViewHolder, then shows a credits list dialog over the item's root
 * view. Any other kind reads target as a Dialog and argument as a Callback, dismisses the dialog,
 * clears the blur on the shared ChartUtils.rootView and runs the callback last.
 */
package app.settings

import android.app.Dialog
import android.os.Build
import android.view.View
import app.backup.Callback
import app.effects.BlurEffects
import app.ui.ChartUtils
import app.ui.DialogHelper
import id.vern.wearlevelinsight.R
import id.vern.wearlevelinsight.fragments.CreditsPreference
import androidx.preference.PreferenceViewHolder

/**
 * The casts in onClick are not checked against kind, so a target or argument of the wrong type for
 * that kind throws ClassCastException when the view is clicked.
 */
class ClickHandler(val target: Any, val kind: Int, val argument: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val pref = target as CreditsPreference
                val holder = argument as PreferenceViewHolder
                val team = listOf(
                    "Sam Placeholder (Developer)",
                    "@translator_id for Bahasa Indonesia Translation",
                    "@translator_ru for Russian Translation",
                    "@translator_uk for Ukrainian Translation"
                )
                val context = pref.context
                DialogHelper.showListDialog(context, holder.itemView.rootView, context.getString(R.string.credits), team, null)
            }
            1 -> {
                val dialog = target as Dialog
                val callback = argument as Callback
                dialog.dismiss()
                // Blur is cleared only on API 31 and above and only if a root view was stored, but
                // the reference is nulled either way, so a later dialog never clears a stale view.
                if (Build.VERSION.SDK_INT >= 31) ChartUtils.rootView?.let { BlurEffects.clearBlur(it) }
                ChartUtils.rootView = null
                callback.invoke()
            }
            else -> {
                val dialog = target as Dialog
                val callback = argument as Callback
                dialog.dismiss()
                if (Build.VERSION.SDK_INT >= 31) ChartUtils.rootView?.let { BlurEffects.clearBlur(it) }
                ChartUtils.rootView = null
                callback.invoke()
            }
        }
    }
}
