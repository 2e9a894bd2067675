/*
 * An action for a splash dialog; every mode other than 0 does nothing.
 */
package app.backup

import id.vern.wearlevelinsight.activity.SplashActivity

/**
 * mode 0 closes the app when the root message is dismissed: nothing works without root.
 */
class SplashDialogAction(private val activity: SplashActivity, private val mode: Int) : () -> Unit {
    override fun invoke() {
        // finishAffinity closes this activity and every activity below it in the same task.
        if (mode == 0) activity.finishAffinity()
    }
}
