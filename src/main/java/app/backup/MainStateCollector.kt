/*
 * Collects the main view model's status flow into a StateCollector with code 0; collectLatest
 * cancels handling of a value still running when a newer one arrives.
 */
package app.backup

import id.vern.wearlevelinsight.activity.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class MainStateCollector(
    val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = activity.viewModel
        val flow = viewModel.status
        flow.collectLatest(StateCollector(activity, 0)::emit)
    }
}
