/*
 * Collects the splash view model's state flow into a StateCollector with code 1; plain collect
 * handles every value to completion, in order.
 */
package app.backup

import id.vern.wearlevelinsight.activity.SplashActivity
import kotlinx.coroutines.CoroutineScope

class SplashStateCollector(
    val activity: SplashActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val vm = activity.viewModel.value
        val stateFlow = vm.state
        stateFlow.collect(StateCollector(activity, 1))
    }
}
