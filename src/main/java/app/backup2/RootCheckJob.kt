/*
 * Reports whether the app holds root through the splash state's isRooted flag. It first sets
 * isRooted to null so observers can tell a check is in progress. It then sets the flag to true
 * only when Shell.isAppGrantedRoot() returns true; false and null both become false.
 */
package app.backup2

import android.util.Log
import com.topjohnwu.superuser.Shell
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

class RootCheckJob(private val viewModel: SplashViewModel) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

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
