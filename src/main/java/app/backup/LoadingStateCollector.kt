/*
 * Collects a loading flag and acts only in mode 2.
 */
package app.backup

import app.effects.BlurEffects
import app.ui.HistoryDialogs

/**
 * mode 2: when loading ends, the progress dialog closes and its blur goes.
 */
class LoadingStateCollector(private val mode: Int, private val target: Any?) : suspend (Boolean) -> Unit {
    override suspend fun invoke(value: Boolean) {
        if (mode == 2 && !value) {
            HistoryDialogs.dialog?.dismiss()
            // Clearing the shared reference means a later false value finds nothing left to
            // dismiss.
            HistoryDialogs.dialog = null
            BlurEffects.clearBlur(HistoryDialogs.blurView)
        }
    }
}
