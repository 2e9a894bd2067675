/*
 * Runs the update check against a release API. fetch does a GET and returns the body, releaseOf
 * turns one JSON release into a ReleaseInfo, and isNewer compares dotted versions;
 * ReleaseListRequest reuses all three. manager's latestUrl and pageUrl must be set before invoke.
 */
package app.wear

import android.util.Log
import app.update.ReleaseInfo
import app.update.UpdateManager
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Asks the release API for its latest release; null on a failure or an answer other than 200.
 */
class LatestReleaseRequest(private val manager: UpdateManager) : suspend (CoroutineScope) -> ReleaseInfo? {
    override suspend fun invoke(scope: CoroutineScope): ReleaseInfo? =
        fetch(manager.latestUrl)?.let { runCatching { releaseOf(JSONObject(it), manager.pageUrl) }.getOrNull() }

    companion object {
        fun fetch(url: String): String? = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            // Five-second connect and read limits keep a stalled request from holding the caller.
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.setRequestProperty("Accept", "application/vnd.github+json")
            try {
                if (connection.responseCode == 200) connection.inputStream.bufferedReader().use { it.readText() } else null
            } finally {
                // Disconnects on every path, including a non-200 answer or a read error.
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.e("UpdateManager", "Update check failed: ${e.message}")
            null
        }

        fun releaseOf(json: JSONObject, pageUrl: String) = ReleaseInfo(
            json.getString("tag_name").removePrefix("v"),
            json.optString("body"),
            json.optString("html_url", pageUrl),
        )

        /** Numeric parts compared in order: "4.1" is newer than "4.0.1". */
        fun isNewer(version: String, current: String): Boolean {
            // Non-digits are dropped from each part, and an empty part counts as 0, so "4.1-beta"
            // reads as [4, 1].
            val a = version.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
            val b = current.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(a.size, b.size)) {
                // Missing trailing parts count as 0, so "4.0" against "4" finds no difference and
                // returns false.
                val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
                if (d != 0) return d > 0
            }
            return false
        }
    }
}
