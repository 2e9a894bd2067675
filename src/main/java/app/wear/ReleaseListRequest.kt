/*
 * An update check over manager.releasesUrl that reuses LatestReleaseRequest's fetch, parse and
 * compare.
 */
package app.wear

import app.update.ReleaseInfo
import app.update.UpdateManager
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray

/**
 * Asks for the release list and picks its newest release that is newer than currentVersion.
 */
class ReleaseListRequest(private val manager: UpdateManager, private val currentVersion: String) :
    suspend (CoroutineScope) -> ReleaseInfo? {
    override suspend fun invoke(scope: CoroutineScope): ReleaseInfo? {
        val text = LatestReleaseRequest.fetch(manager.releasesUrl) ?: return null
        // A single malformed entry makes the whole result null.
        return runCatching {
            val list = JSONArray(text)
            var best: ReleaseInfo? = null
            for (i in 0 until list.length()) {
                val release = LatestReleaseRequest.releaseOf(list.getJSONObject(i), manager.pageUrl)
                // Each release must beat the best found so far, or currentVersion while none is
                // found. List order therefore does not matter, and an equal version keeps the
                // earlier entry.
                if (LatestReleaseRequest.isNewer(release.version, best?.version ?: currentVersion)) best = release
            }
            best
        }.getOrNull()
    }
}
