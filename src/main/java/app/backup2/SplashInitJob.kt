/*
 * Runs the splash start-up work. It caches the device model in shared preferences when the stored
 * value is missing or empty, then sets isReady. apply() writes asynchronously, so isReady can be
 * set before the write reaches disk.
 */
package app.backup2

import android.util.Log
import androidx.preference.PreferenceManager
import device.info.DeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

class SplashInitJob(private val viewModel: SplashViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Log.d("SplashViewModel", "Initializing app...")

        val prefs =
            PreferenceManager.getDefaultSharedPreferences(viewModel.app)

        val existing = prefs.getString("device_model", null)

        if (existing.isNullOrEmpty()) {

            val model =
                DeviceInfo.getDeviceModel(viewModel.app)

            prefs.edit()
                .putString("device_model", model)
                .apply()
        }

        viewModel.state.update { it.copy(isReady = true) }
    }
}
