/*
 * Runs the launcher activity for three seconds of looper time. It prints the visible texts of its
 * window and of any dialog still showing, and writes a PNG of the screen. The dialog has its own
 * window, so it is drawn centered on top of the activity on the same canvas.
 */
package id.vern.wearlevelinsight

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The README's start command: launches the launcher activity from the manifest, lets it run its
 * first seconds, prints what the screen shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = TestDevice.launch<android.app.Activity>().get()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // A dialog closed earlier still counts as the latest one, so only one still showing is
        // kept.
        val dialog = TestDevice.latestDialog()?.takeIf { it.isShowing }
        println("== ${activity.javaClass.simpleName} shows:")
        TestDevice.texts(activity.window.decorView).forEach { println("  $it") }
        if (dialog != null) {
            println("== dialog shows:")
            TestDevice.texts(dialog.window!!.decorView).forEach { println("  $it") }
        }
        val screen = activity.window.decorView
        // Each side is at least 1 pixel, as createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        // Centering offset: a 1080-pixel-wide screen and a 900-pixel-wide dialog give (1080 - 900)
        // / 2 = 90 pixels from the left.
        dialog?.window?.decorView?.let { view: View ->
            canvas.translate(((screen.width - view.width) / 2).toFloat(), ((screen.height - view.height) / 2).toFloat())
            view.draw(canvas)
        }
        // The target folder must already exist under the working directory, or opening the stream
        // throws.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== saved target/screen.png")
    }
}
