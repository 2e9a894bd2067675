/*
 * Wraps a position and a callback as a Runnable, so the callback can be posted to run later.
 */
package app.common

/**
 * Hands a list position to its callback.
 */
class PositionRunnable(private val position: Int, private val mode: Int, private val callback: (Int) -> Unit) : Runnable {
    override fun run() {
        callback(position)
    }
}
