/*
 * Handles clicks on the crash screen by copying the given log text to the clipboard under the
 * label "Crash Log". Mode 0 stops after a confirmation toast, while any other mode also tries to
 * open a Telegram link in a viewer app. The log is copied before the launch attempt, so it is on
 * the clipboard even when opening the link fails.
 */
package app.backup

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

import id.vern.wearlevelinsight.activity.CrashActivity

class CrashLogClickListener : android.view.View.OnClickListener {
    val activity: CrashActivity
    val logText: String
    val mode: Int

    constructor(activity: CrashActivity, logText: String, mode: Int) {
        this.activity = activity
        this.logText = logText
        this.mode = mode
    }

    override fun onClick(view: View) {
        val ctx: Context = activity
        when (this.mode) {
            0 -> {
                val i = CrashActivity.INITIAL_VALUE
                val cb = ctx.getSystemService("clipboard") as ClipboardManager
                cb.setPrimaryClip(ClipData.newPlainText("Crash Log", logText))
                Toast.makeText(ctx, "Log copied to clipboard", Toast.LENGTH_SHORT).show()
            }

            else -> {
                val i = CrashActivity.INITIAL_VALUE
                val cb = ctx.getSystemService("clipboard") as ClipboardManager
                cb.setPrimaryClip(ClipData.newPlainText("Crash Log", logText))
                Toast.makeText(ctx, "Log copied! Opening Telegram...", Toast.LENGTH_SHORT).show()
                // startActivity throws when no installed app can handle the link; the catch turns
                // that into a toast instead of a crash.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"))
                    ctx.startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(ctx, "Could not open Telegram", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
