/*
 * The dashboard home-screen widget: each update builds new RemoteViews for the dashboard layout
 * and hands them to DashboardWidgetUpdater, once per widget id.
 */
package id.vern.wearlevelinsight.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import app.widget.DashboardWidgetUpdater
import id.vern.wearlevelinsight.R

/**
 * The dashboard widget; ACTION_DO_NOTHING, sent by a tap on its body, does nothing.
 */
class DashboardWidgetProvider : RefreshableWidgetProvider(ACTION_REFRESH) {
    override suspend fun update(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val views = RemoteViews(context.packageName, R.layout.widget_dashboard_layout)
        DashboardWidgetUpdater(context, views, appWidgetId, appWidgetManager).update()
    }

    companion object {
        /**
         * The base class refreshes every dashboard widget when a broadcast carries exactly this
         * action.
         */
        const val ACTION_REFRESH = "id.vern.wearlevelinsight.widgets.ACTION_REFRESH_DASHBOARD"
    }
}
