/*
 * Checks for a newer release and, when one is found, shows its notes in a message dialog. An
 * UpdateManager is set up with the activity and its release endpoints, the latest-release request
 * runs on the IO dispatcher, and the release-list request with the current version is tried only
 * when that yields null. The notes are reduced from Markdown to plain text before display.
 */
package app.backup

import android.app.Activity
import android.content.Context
import android.view.View

import id.vern.wearlevelinsight.activity.MainActivity

import app.effects.BlurEffects
import app.ui.ChartUtils
import app.ui.DialogHelper
import app.update.UpdateManager
import app.wear.LatestReleaseRequest
import app.wear.ReleaseListRequest

import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun UpdateCheckCoroutine(activity: MainActivity) {
        val manager = UpdateManager()
        manager.context = activity
        manager.latestUrl = "https://api.github.com/repos/example-dev/Wear-Level-Insight/releases/latest"
        manager.releasesUrl = "https://api.github.com/repos/example-dev/Wear-Level-Insight/releases"
        manager.pageUrl = "https://www.pling.com/p/1977455/"
        val currentVersion = "4.0.1"
        // Falls back to the release list when the latest release yields nothing
        val release = withContext(Dispatchers.IO, LatestReleaseRequest(manager))
            ?: withContext(Dispatchers.IO, ReleaseListRequest(manager, currentVersion))
        if (release != null) {
            val ctx = manager.context
            // Markdown links keep only their text, so "[docs](x)" becomes "docs"; then each line
            // starting with * or - becomes a bullet, so "- fix" becomes "• fix".
            val linkLocPattern = Pattern.compile("\\[(.+?)\\]\\(.+?\\)")
            var body = linkLocPattern.matcher(release.notes).replaceAll("$1")
            val bulletPattern = Pattern.compile("^\\s*[*-]\\s*(.+)$", Pattern.MULTILINE)
            body = bulletPattern.matcher(body).replaceAll("\u2022 $1")
            body = body.trim()
            // The dialog is anchored to the window's root view when the context is an Activity,
            // and gets null otherwise.
            val decor: View? = ((ctx as? Activity)?.window)?.decorView?.rootView
            // The positive action goes to ArgCallback with code 2 and the release, while the
            // dismiss callback clears the blur.
            DialogHelper.showMessageDialog(
                ctx,
                decor,
                String.format(ctx.getString(2131886330), release.version),
                String.format(ctx.getString(2131886080), body),
                ctx.getString(2131886169),
                ctx.getString(2131886205),
                ArgCallback(manager, 2, release),
                { BlurEffects.clearBlur(ChartUtils.rootView) }
            )
        }
    }
