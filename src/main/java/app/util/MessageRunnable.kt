/*
 * Defers a short toast until run, for example when posted to the main thread.
 */
package app.util

import android.content.Context
import android.widget.Toast

/**
 * Shows the text as a short toast.
 */
class MessageRunnable(private val context: Context, private val mode: Int, private val text: String) : Runnable {
    override fun run() {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
