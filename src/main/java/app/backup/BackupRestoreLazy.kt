/*
 * Supplies one of three view-model plumbing objects from a BackupRestoreActivity, chosen by kind:
 * 0 gives its view model store, 1 its default factory, and any other value its default creation
 * extras.
 */
package app.backup

import id.vern.wearlevelinsight.activity.BackupRestoreActivity

class BackupRestoreLazy : Function0<Any?> {
    val activity: BackupRestoreActivity
    val kind: Int

    constructor(activity: BackupRestoreActivity, kind: Int) {
        this.activity = activity
        this.kind = kind
    }

    operator override fun invoke(): Any? {
        return when (this.kind) {
            0 -> activity.viewModelStore
            1 -> activity.defaultViewModelProviderFactory
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
