/*
 * Enabled from construction, it replaces the default back handling by finishing the activity
 * passed in.
 */
package navigation

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

/**
 * Back on the dashboard closes it.
 */
class BackPressedCallback(private val activity: AppCompatActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.finish()
    }
}
