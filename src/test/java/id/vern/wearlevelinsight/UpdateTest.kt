package id.vern.wearlevelinsight

import app.update.ReleaseInfo
import app.update.UpdateManager
import app.wear.LatestReleaseRequest
import app.wear.ReleaseListRequest
import com.sun.net.httpserver.HttpServer
import id.vern.wearlevelinsight.activity.MainActivity
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The release API is not reachable here: a local server stands in for it. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val answers = HashMap<String, Pair<Int, String>>()
    private val base get() = "http://127.0.0.1:${server.address.port}"

    @Before
    fun start() {
        server.createContext("/") { exchange ->
            val (code, body) = answers[exchange.requestURI.path] ?: (404 to "{}")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun manager() = UpdateManager().apply {
        context = RuntimeEnvironment.getApplication()
        latestUrl = "$base/latest"
        releasesUrl = "$base/releases"
        pageUrl = "$base/page"
    }

    private fun release(tag: String) = """{"tag_name":"$tag","body":"- [Fix](http://x) crash","html_url":"$base/$tag"}"""

    @Test
    fun latestReleaseComesBackWithVersionNotesAndPage() {
        answers["/latest"] = 200 to release("v4.1.0")
        val info = runBlocking { LatestReleaseRequest(manager()).invoke(this) }
        assertEquals(ReleaseInfo("4.1.0", "- [Fix](http://x) crash", "$base/v4.1.0"), info)
    }

    @Test
    fun releaseListPicksTheNewestNewerReleaseOrNothing() {
        answers["/latest"] = 500 to "oops"
        answers["/releases"] = 200 to "[${release("v4.0.0")},${release("v4.2.0")},${release("v4.1.5")}]"
        val manager = manager()
        runBlocking {
            assertNull(LatestReleaseRequest(manager).invoke(this))
            assertEquals("4.2.0", ReleaseListRequest(manager, "4.0.1").invoke(this)!!.version)
            answers["/releases"] = 200 to "[${release("v3.9")},${release("v4.0.1")}]"
            assertNull(ReleaseListRequest(manager, "4.0.1").invoke(this))
        }
    }

    @Test
    fun dashboardCheckWithoutNetworkEndsQuietly() {
        TestDevice.layOut()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestDevice.await { activity.dialog == null && activity.viewModel.status.value.isInitialized }
        // Both the latest-release and the release-list requests fail, and nothing is shown.
        TestDevice.await { ShadowLog.getLogsForTag("UpdateManager").size == 2 }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals(false, activity.isFinishing)
    }
}
