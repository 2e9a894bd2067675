/*
 * A custom preference row for the credits.
 */
package id.vern.wearlevelinsight.fragments

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.settings.ClickHandler

/**
 * The credits row: a tap shows the credits list.
 */
class CreditsPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Set after super so it replaces the click listener the base bind installs; every rebind
        // attaches a new handler.
        holder.itemView.setOnClickListener(ClickHandler(this, 0, holder))
    }
}
