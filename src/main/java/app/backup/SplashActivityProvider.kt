/*
 * Returns the splash activity's ViewModelStore for kind 0, its default ViewModel factory for kind
 * 1, and its default creation extras for any other kind.
 */
package app.backup

import id.vern.wearlevelinsight.activity.SplashActivity

class SplashActivityProvider(
    val activity: SplashActivity,
    val kind: Int
) : Function0<Any?> {
    override fun invoke(): Any {
        return when (kind) {
            0 -> activity.viewModelStore
            1 -> activity.defaultViewModelProviderFactory
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
