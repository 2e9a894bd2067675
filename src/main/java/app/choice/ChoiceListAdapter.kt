/*
 * A row-tap handler for a choice dialog that maps the tapped position to one entry of values.
 */
package app.choice

import android.content.Context
import androidx.preference.PreferenceManager
import id.vern.wearlevelinsight.R

/**
 * mode 1: the tapped row of the theme dialog stores its value under the theme key; the settings
 * screen's preference listener applies it.
 */
class ChoiceListAdapter(
    private val values: Array<String>,
    private val mode: Int,
    private val context: Context,
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        if (mode == 1) {
            // position indexes values directly, so the dialog must list its rows in the same order
            // as values; apply writes in the background and still notifies preference listeners.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.key_theme_mode), values[position]).apply()
        }
    }
}
