/*
 * Collects the main view model's status flow, passing every state to StateCollector in main-screen
 * mode.
 */
package app.backup

import id.vern.wearlevelinsight.activity.MainActivity

suspend fun MainStateCoroutine(activity: MainActivity) {
        val i = MainActivity.INITIAL_VALUE
        activity.viewModel.status.collect(StateCollector(activity, 0))
    }
