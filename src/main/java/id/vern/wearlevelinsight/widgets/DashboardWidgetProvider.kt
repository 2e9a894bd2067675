package id.vern.wearlevelinsight.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.widget.DashboardWidgetUpdater
import id.vern.wearlevelinsight.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The dashboard widget. Updates run on the IO dispatcher, as they wait on the shell and the
 * network; the refresh button updates again.
 */
class DashboardWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                for (id in appWidgetIds) {
                    val views = RemoteViews(context.packageName, R.layout.widget_dashboard_layout)
                    DashboardWidgetUpdater(context, views, id, appWidgetManager).update()
                }
            } finally {
                pending?.finish()
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_REFRESH) {
            val manager = AppWidgetManager.getInstance(context)
            onUpdate(context, manager, manager.getAppWidgetIds(ComponentName(context, javaClass)))
        } else {
            super.onReceive(context, intent)
        }
    }

    companion object {
        const val ACTION_REFRESH = "id.vern.wearlevelinsight.widgets.ACTION_REFRESH_DASHBOARD"
    }
}
