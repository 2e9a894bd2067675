package app.backup

import androidx.lifecycle.d0_2

import id.vern.wearlevelinsight.activity.BackupRestoreActivity

class BackupRestoreLazy : Function0<Any?> {
    val activity: BackupRestoreActivity
    val kind: Int

    constructor(activity: BackupRestoreActivity, kind: Int) {
        this.activity = activity
        this.kind = kind
    }

    /**
     * kind selects the result: 0 reads activity.x, 1 calls e(), and any other value calls b().
     */
    operator override fun invoke(): Any? {
        return when (this.kind) {
            0 -> activity.x.value as d0_2
            1 -> activity.e()
            else -> activity.b()
        }
    }
}
