/*
 * The base class for the app's widgets. A subclass supplies update for one widget id, and this
 * class runs it for every id off the main thread. It does so both for system update requests and
 * for its own refresh broadcast.
 */
package id.vern.wearlevelinsight.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A widget whose updates run on the IO dispatcher, as they wait on the shell and the network, and
 * whose refresh button's action updates it again.
 */
abstract class RefreshableWidgetProvider(private val refreshAction: String) : AppWidgetProvider() {
    abstract suspend fun update(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int)

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // goAsync keeps the broadcast alive after onUpdate returns, until finish is called.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                for (id in appWidgetIds) update(context, appWidgetManager, id)
            } finally {
                // The finally block ends the broadcast even if an update throws, though that throw
                // also skips the remaining ids.
                pending?.finish()
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == refreshAction) {
            val manager = AppWidgetManager.getInstance(context)
            // javaClass is the concrete subclass, so only that provider's widgets are refreshed.
            onUpdate(context, manager, manager.getAppWidgetIds(ComponentName(context, javaClass)))
        } else {
            super.onReceive(context, intent)
        }
    }
}
