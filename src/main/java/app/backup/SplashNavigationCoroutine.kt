/*
 * Waits two seconds, then opens the main activity and finishes the splash activity so Back does
 * not return to it; if the scope is cancelled during the delay, nothing opens.
 */
package app.backup

import android.content.Intent
import id.vern.wearlevelinsight.activity.MainActivity
import id.vern.wearlevelinsight.activity.SplashActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class SplashNavigationCoroutine(
    val activity: SplashActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(2000L)
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }
}
