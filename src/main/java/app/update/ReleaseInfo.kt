/*
 * One release: its version without a leading "v", its notes and its page link.
 */
package app.update

data class ReleaseInfo(val version: String, val notes: String, val url: String)
