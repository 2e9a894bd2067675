/*
 * isRooted stays null until checked, and the no-argument constructor starts not ready.
 */
package app.wear

data class SplashUiState(
    val isRooted: Boolean?,
    val isReady: Boolean,
    val error: String? = null
) {
    constructor() : this(null, false)
}
