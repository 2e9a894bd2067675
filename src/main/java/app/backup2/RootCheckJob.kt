package app.backup2

import android.util.Log
import com.topjohnwu.superuser.Shell

class RootCheckJob(private val viewModel: SplashViewModel) {

    suspend fun run() {

        viewModel.state.update {
            it.copy(isRooted = null)
        }

        // null when an su binary exists but access has not been granted yet
        val rootPath = Shell.isAppGrantedRoot()

        if (rootPath == true) {

            Log.d(
                "SplashViewModel",
                "Root access granted."
            )

            viewModel.state.update {
                it.copy(isRooted = true)
            }

        } else {

            Log.d(
                "SplashViewModel",
                "Root access denied."
            )

            viewModel.state.update {
                it.copy(isRooted = false)
            }
        }
    }
}
