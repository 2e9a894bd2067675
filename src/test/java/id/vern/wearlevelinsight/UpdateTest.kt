package id.vern.wearlevelinsight

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import id.vern.wearlevelinsight.activity.MainActivity
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLStreamHandler
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/**
 * The release API is not reachable here: a local server stands in for it. The app's own https
 * URLs are kept; this test's JVM sends https requests to that server (to a closed port when none runs).
 */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * Port 0 lets the system pick a free port; the chosen one is read back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val answers = HashMap<String, Pair<Int, String>>()
    private val requests = AtomicInteger()

    @Before
    fun start() {
        server.createContext("/") { exchange ->
            val (code, body) = answers[exchange.requestURI.path] ?: (404 to "{}")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
            // Counted after the body is written, so a test that waits on the count knows the
            // responses went out.
            requests.incrementAndGet()
        }
        server.start()
        // Set before any activity starts, so the first request already reaches this server.
        System.setProperty(PORT, server.address.port.toString())
        TestDevice.layOut()
    }

    @After
    fun stop() {
        System.clearProperty(PORT)
        // stop(0) closes at once, without waiting for open exchanges.
        server.stop(0)
    }

    /**
     * For example, release("v4.1.5") gives tag v4.1.5, an empty body and a page ending in its tag.
     */
    private fun release(tag: String) = """{"tag_name":"$tag","body":"","html_url":"https://example.org/$tag"}"""

    private fun dashboard() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun title(dialog: Dialog?) = dialog?.findViewById<TextView>(R.id.tvDialogTitle)?.text?.toString()

    /** The dialog the update check shows, once it shows. */
    private fun updateDialog(): Dialog {
        // The latest dialog may still be another one, such as the wait dialog, so the title is
        // polled until it starts with Update.
        TestDevice.await { title(TestDevice.latestDialog())?.startsWith("Update") == true }
        return TestDevice.latestDialog()!!
    }

    /** Once the check has ended, only the wait dialog was shown and the app goes on. */
    private fun nothingShown(activity: MainActivity, ended: () -> Boolean) {
        TestDevice.await(condition = ended)
        // After the end condition, the sleep and a one-second idle give late results a chance to
        // show a dialog; exactly one shown dialog, the wait dialog, proves none did.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals(false, activity.isFinishing)
    }

    @Test
    fun newerLatestReleaseShowsCleanedNotesAndItsButtonOpensThePage() {
        // The markdown notes become plain text: a link keeps only its text, lines starting with -
        // or * become bullets, and the trailing newline is dropped. The tag's leading v is dropped
        // from the title.
        answers[LATEST] = 200 to """{"tag_name":"v4.3.0","body":"See [notes](https://x/n)\n - fixed crash\n* faster\n","html_url":"https://example.org/v4.3.0"}"""
        val activity = dashboard()
        val dialog = updateDialog()
        assertEquals("Update available: 4.3.0", title(dialog))
        assertEquals("See notes\n\u2022 fixed crash\n\u2022 faster", dialog.findViewById<TextView>(R.id.tvDialogMessage).text.toString())
        dialog.findViewById<View>(R.id.btnPositive).performClick()
        // The 200 ms idle runs the click's delayed work before the started intent is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        val intent = TestDevice.nextStarted(activity)!!
        assertEquals(Intent.ACTION_VIEW to "https://example.org/v4.3.0", intent.action to intent.dataString)
    }

    @Test
    fun withoutALatestReleaseTheNewestNewerOneOfTheListIsShownAndFallsBackToTheDownloadPage() {
        // A 500 on the latest release makes the check read the list instead.
        answers[LATEST] = 500 to "oops"
        // The newest one has no page of its own: its button opens the download page.
        answers[RELEASES] = 200 to """[${release("v4.0.0")},{"tag_name":"v4.2.0"},${release("v4.1.5")}]"""
        val activity = dashboard()
        val dialog = updateDialog()
        // The list is out of order, and 4.2.0 wins as the highest tag over 4.1.5 and 4.0.0.
        assertEquals("Update available: 4.2.0", title(dialog))
        dialog.findViewById<View>(R.id.btnPositive).performClick()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals("https://www.pling.com/p/1977455/", TestDevice.nextStarted(activity)!!.dataString)
    }

    @Test
    fun noDialogWhenNoReleaseIsNewer() {
        // Neither v3.9 nor v4.0.1 counts as newer. LATEST is not listed, so it gets a 404. The
        // check has ended once both requests are served, which a count of 2 marks.
        answers[RELEASES] = 200 to "[${release("v3.9")},${release("v4.0.1")}]"
        nothingShown(dashboard()) { requests.get() == 2 }
    }

    @Test
    fun dashboardCheckWithoutNetworkEndsQuietly() {
        // With the property cleared, the handler falls back to port 9 and both connections fail.
        System.clearProperty(PORT)
        // Both the latest-release and the release-list requests fail, and nothing is shown.
        nothingShown(dashboard()) { ShadowLog.getLogsForTag("UpdateManager").size == 2 }
    }

    companion object {
        const val PORT = "test.release.port"
        const val LATEST = "/repos/example-dev/Wear-Level-Insight/releases/latest"
        const val RELEASES = "/repos/example-dev/Wear-Level-Insight/releases"

        init {
            // Set once per JVM: a second sandbox finds it set, and the port is read per request.
            runCatching {
                // setURLStreamHandlerFactory throws an Error when a factory is already set;
                // runCatching swallows it, and the first handler installed stays for the whole
                // JVM.
                URL.setURLStreamHandlerFactory { protocol ->
                    if (protocol != "https") null else object : URLStreamHandler() {
                        override fun openConnection(url: URL) =
                            URL("http", "127.0.0.1", Integer.getInteger(PORT, 9), url.file).openConnection()
                    }
                }
            }
        }
    }
}
