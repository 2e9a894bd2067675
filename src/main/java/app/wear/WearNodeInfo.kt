/*
 * One node's reading, which by default is hidden with hex 0x00, percent 0 and placeholder text.
 */
package app.wear

data class WearNodeInfo(
    val hex: String = "0x00",
    val percent: Int = 0,
    val percentText: String = "Calculating...",
    val isVisible: Boolean = false
)
