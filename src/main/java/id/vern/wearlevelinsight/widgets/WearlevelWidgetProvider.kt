/*
 * The wear-level widget provider; it hands each widget id to WearlevelWidgetUpdater.
 */
package id.vern.wearlevelinsight.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import app.widget.WearlevelWidgetUpdater

/**
 * The wear-level widget: each update reads the wear figures fresh.
 */
class WearlevelWidgetProvider : RefreshableWidgetProvider(ACTION_REFRESH) {
    override suspend fun update(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        WearlevelWidgetUpdater(context, appWidgetId, appWidgetManager).update()
    }

    companion object {
        const val DEFAULT_FLAGS = 0
        /**
         * Only a broadcast with exactly this action makes the base class refresh every wear-level
         * widget.
         */
        const val ACTION_REFRESH = "id.vern.wearlevelinsight.widgets.action.WEAR_REFRESH"
    }
}
