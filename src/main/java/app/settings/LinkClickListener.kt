/*
 * A preference click listener that opens its url with an ACTION_VIEW intent started from the
 * fragment.
 */
package app.settings

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.preference.Preference

/**
 * Opens the link in a browser.
 */
class LinkClickListener(private val fragment: Fragment, private val url: String) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        // Returning true marks the click as handled.
        return true
    }
}
