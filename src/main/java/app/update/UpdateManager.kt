/*
 * A plain holder for the update check's context and addresses; all of the addresses start empty.
 */
package app.update

import android.content.Context

/**
 * Where the update check asks: the latest release, the release list, and the download page.
 */
class UpdateManager {
    /**
     * Reading context before it is set throws.
     */
    lateinit var context: Context
    var latestUrl = ""
    var releasesUrl = ""
    var pageUrl = ""
}
