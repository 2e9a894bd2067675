/*
 * Closes the dialog, then hands the clicked position to the callback through PositionRunnable
 * after 150 ms on the main thread. Holding the dialog in an ObjectRef lets it be set after this
 * listener exists, and a null dialog is skipped.
 */
package app.ui

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import app.common.PositionRunnable
import kotlin.jvm.internal.Ref

class DialogItemClickListener(
    private val dialogHolder: Ref.ObjectRef<Dialog?>,
    private val callback: (Int) -> Unit
) : AdapterView.OnItemClickListener {

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        dialogHolder.element?.dismiss()

        Handler(Looper.getMainLooper()).postDelayed(
            PositionRunnable(position, 3, callback),
            150
        )
    }
}
