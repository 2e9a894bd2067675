/*
 * Copies one string from the list to the clipboard when invoked with its index, then posts a
 * confirmation through MessageRunnable. type picks the clip label: 0 labels it as a server, and
 * any other value as a profile.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.util.MessageRunnable
import id.vern.wearlevelinsight.R

class ClipboardCopier(
    private val context: Context,
    private val data: List<*>,
    private val type: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // The argument must be an Int index into data; another type throws ClassCastException, and
        // an index outside the list throws IndexOutOfBoundsException.
        val index = p1 as Int

        when (type) {
            0 -> {
                val label = context.getString(R.string.context_connect_server)
                val server = data[index] as String

                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(label, server)
                clipboard.setPrimaryClip(clip)

                // Posting to the main looper runs MessageRunnable on the UI thread, whichever
                // thread called invoke.
                Handler(Looper.getMainLooper()).post(
                    MessageRunnable(
                        context,
                        5,
                        "Copied: $server"
                    )
                )
            }

            else -> {
                val label = context.getString(R.string.context_connect_profile)
                val profile = data[index] as String

                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText(label, profile)
                clipboard.setPrimaryClip(clip)

                Handler(Looper.getMainLooper()).post(
                    MessageRunnable(
                        context,
                        5,
                        "Copied: $profile"
                    )
                )
            }
        }
        // The return value carries no information.
        return Unit
    }
}
