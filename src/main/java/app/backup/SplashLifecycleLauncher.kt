/*
 * Runs a SplashStateCollector whenever the splash activity is at least STARTED and cancels it
 * below STARTED, so state is only collected while the activity is visible.
 */
package app.backup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import id.vern.wearlevelinsight.activity.SplashActivity
import kotlinx.coroutines.CoroutineScope

class SplashLifecycleLauncher(
    val activity: SplashActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val owner = activity
        val state = Lifecycle.State.STARTED
        owner.repeatOnLifecycle(state, SplashStateCollector(activity))
    }
}
