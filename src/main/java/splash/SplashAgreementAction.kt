/*
 * A Callback whose invoke either records consent in the default preferences and continues startup,
 * or ends every activity in the task.
 */
package splash

import androidx.preference.PreferenceManager
import app.backup.Callback
import id.vern.wearlevelinsight.activity.SplashActivity

/**
 * mode 1 is Agree: the agreement is stored and the start flow begins. Any other mode is
 * Disagree and closes the app.
 */
class SplashAgreementAction(private val activity: SplashActivity, private val mode: Int) : Callback {
    override fun invoke() {
        if (mode == 1) {
            // apply writes to disk in the background, but the in-memory value changes at once, so
            // routeStartFlow already sees the agreement.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("key_agreements", true).apply()
            activity.routeStartFlow()
        } else {
            activity.finishAffinity()
        }
    }
}
