/*
 * Runs a MainStateCollector whenever the main activity is at least STARTED and cancels it below
 * STARTED; repeatOnLifecycle only returns once the activity is destroyed.
 */
package app.backup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import id.vern.wearlevelinsight.activity.MainActivity
import kotlinx.coroutines.CoroutineScope

class ActivityDestroyObserver(
    val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val owner = activity
        val state = Lifecycle.State.STARTED
        owner.repeatOnLifecycle(state, MainStateCollector(activity))
    }
}
