/*
 * Rebuilds a wear-level widget for one widget id. update() first refreshes the wear statistics on
 * the IO dispatcher and then loads them, so the widget shows freshly read values. It writes the
 * disk type label and the text for both slots into new RemoteViews. It also attaches a refresh
 * broadcast and publishes the result.
 */
package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import benchmark.WearLevelReader
import id.vern.wearlevelinsight.R
import id.vern.wearlevelinsight.widgets.WearlevelWidgetProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.WidgetSlotText

class WearlevelWidgetUpdater(
    private val context: Context,
    private val appWidgetId: Int,
    private val appWidgetManager: AppWidgetManager
) {

    /**
     * Suspends while the refresh runs. Each call starts from a new layout instance, so no text
     * from an earlier update carries over.
     */
    suspend fun update() {

        val views =
            RemoteViews(
                context.packageName,
                R.layout.widget_wearlevel_layout
            )

        // The refresh must complete before loadStats below, or the widget would show the
        // previously stored stats.
        withContext(Dispatchers.IO) {

            WearLevelReader.refreshWearStats(
                context
            )

        }

        val stats =
            WearLevelReader.loadStats(context)

        val phoneStorage =
            context.getString(
                R.string.wearstats_phone_storage
            )

        // The disk type comes before the localized label, giving text such as the type name
        // followed by the phone-storage string.
        views.setTextViewText(
            R.id.widgetWearPhoneStorage,
            "${stats.diskType} $phoneStorage"
        )

        val flags =
            WearlevelWidgetProvider.DEFAULT_FLAGS

        // Slot A is passed true and slot B false, so each slot's stats go through the same helper.
        WidgetSlotText.setSlotText(
            views,
            stats.slotA,
            true
        )

        WidgetSlotText.setSlotText(
            views,
            stats.slotB,
            false
        )

        val refreshIntent =
            Intent(
                context,
                WearlevelWidgetProvider::class.java
            ).apply {

                action =
                    "id.vern.wearlevelinsight.widgets.action.WEAR_REFRESH"

            }

        // Using the widget id as the request code keeps each widget's refresh PendingIntent
        // separate under FLAG_UPDATE_CURRENT.
        views.setOnClickPendingIntent(
            R.id.widgetRefreshBtn,
            PendingIntent.getBroadcast(
                context,
                appWidgetId,
                refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or
                        PendingIntent.FLAG_IMMUTABLE
            )
        )

        // Publishes the finished views. Until then the host keeps showing the old layout.
        appWidgetManager.updateAppWidget(
            appWidgetId,
            views
        )

    }

}
