/*
 * Holds the splash screen state; state stays public and mutable so RootCheckJob and SplashInitJob
 * can update it, and app gives them a context.
 */
package app.backup2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.wear.SplashUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class SplashViewModel(application: Application) :
    AndroidViewModel(application) {

    val state = MutableStateFlow(SplashUiState())
    val splashUiState = state.asStateFlow()

    val app = getApplication<Application>()
}
