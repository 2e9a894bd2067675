/*
 * Fills a dashboard widget's RemoteViews with device details and a wear summary, then publishes
 * them to one widget id. update() gathers every value from DeviceInfo and WearLevelReader and may
 * download a device picture. It then writes the labelled text fields and the image, and attaches
 * two broadcast PendingIntents aimed at DashboardWidgetProvider. The caller supplies the views
 * object, which is changed in place and is only shown once updateAppWidget runs at the end.
 */
package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.RemoteViews
import benchmark.WearLevelReader
import device.info.DeviceInfo
import device.info.ImageUrls
import id.vern.wearlevelinsight.R
import id.vern.wearlevelinsight.widgets.DashboardWidgetProvider
import java.net.URL

/**
 * Each instance serves one widget id. views belongs to the caller and is mutated by update().
 */
class DashboardWidgetUpdater(
    private val context: Context,
    private val views: RemoteViews,
    private val appWidgetId: Int,
    private val appWidgetManager: AppWidgetManager
) {

    /**
     * Runs everything on the calling thread, including the optional image download over the
     * network.
     */
    fun update() {

        val deviceModel =
            DeviceInfo.getDeviceModel(context)

        val socModel =
            DeviceInfo.getSocModel()

        val gpu =
            DeviceInfo.getGpuModel()

        val ram =
            DeviceInfo.getTotalRam(context)

        val rom =
            DeviceInfo.getTotalStorage()

        val slot =
            DeviceInfo.getActiveSlot(context)

        // toInt() drops any fractional part before formatting, so a capacity of 4999.6 is shown as
        // "4999 mAh".
        val battery =
            DeviceInfo.getBatteryCapacity(context).toInt()
            .toString()

        // A null full-charge reading is shown as "N/A" rather than "null".
        val charge =
            DeviceInfo.getChargeFull() ?: "N/A"

        val wear =
            WearLevelReader.summary(context)

        var deviceImage: Bitmap? = null

        // First image URL whose key occurs in the device model
        val imageUrl =
            ImageUrls.urls.entries.firstOrNull { deviceModel.contains(it.key, ignoreCase = true) }?.value

        // When no key matches the model, no download is attempted and deviceImage stays null.
        if (imageUrl != null) {

            // Any failure to connect, read or decode is printed and swallowed, which leaves
            // deviceImage null. decodeStream can also return null for data it cannot decode.
            try {

                val connection =
                    URL(imageUrl).openConnection()

                val input =
                    connection.getInputStream()

                // use closes the stream even when decoding throws.
                deviceImage =
                    input.use { BitmapFactory.decodeStream(it) }

            } catch (e: Exception) {

                e.printStackTrace()

            }

        }

        // Kotlin's uppercase() is locale-invariant, so the model text does not change with the
        // device language.
        views.setTextViewText(
            R.id.device_model,
            deviceModel.uppercase()
        )

        views.setTextViewText(
            R.id.soc_model,
            "${context.getString(R.string.soc_model)} : $socModel"
        )

        views.setTextViewText(
            R.id.gpu_model,
            "${context.getString(R.string.gpu_model)} : $gpu"
        )

        views.setTextViewText(
            R.id.device_memory,
            "${context.getString(R.string.device_memory)} : $ram"
        )

        views.setTextViewText(
            R.id.device_rom,
            "${context.getString(R.string.device_rom)} : $rom"
        )

        views.setTextViewText(
            R.id.device_slot,
            "${context.getString(R.string.device_slot)} : $slot"
        )

        views.setTextViewText(
            R.id.device_capacity,
            "${context.getString(R.string.device_capacity)} : $battery mAh"
        )

        views.setTextViewText(
            R.id.device_charge,
            "${context.getString(R.string.device_charge)} : $charge"
        )

        views.setTextViewText(
            R.id.widgetWearSummary,
            wear
        )

        // Without a downloaded bitmap, the bundled drawable is used, so the image view is always
        // set.
        if (deviceImage != null) {

            views.setImageViewBitmap(
                R.id.deviceImage,
                deviceImage
            )

        } else {

            views.setImageViewResource(
                R.id.deviceImage,
                R.drawable.realme
            )

        }

        val refreshIntent =
            Intent(
                context,
                DashboardWidgetProvider::class.java
            ).apply {

                action =
                    "id.vern.wearlevelinsight.widgets.ACTION_REFRESH_DASHBOARD"

            }

        // Using the widget id as the request code gives each widget its own PendingIntent.
        // FLAG_UPDATE_CURRENT then replaces only that widget's extras. FLAG_IMMUTABLE stops
        // receivers from changing the intent.
        views.setOnClickPendingIntent(
            R.id.refreshButton,
            PendingIntent.getBroadcast(
                context,
                appWidgetId,
                refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or
                        PendingIntent.FLAG_IMMUTABLE
            )
        )

        val doNothingIntent =
            Intent(
                context,
                DashboardWidgetProvider::class.java
            ).apply {

                action =
                    "id.vern.wearlevelinsight.widgets.ACTION_DO_NOTHING"

            }

        // Tapping the widget body sends a separate no-op action. The request code is offset so
        // that, for widget 7, refresh uses 7 and this uses 1007.
        views.setOnClickPendingIntent(
            R.id.widget_root,
            PendingIntent.getBroadcast(
                context,
                appWidgetId + 1000,
                doNothingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or
                        PendingIntent.FLAG_IMMUTABLE
            )
        )

        // Nothing set above is visible until this call pushes the views to the host.
        appWidgetManager.updateAppWidget(
            appWidgetId,
            views
        )

    }

}
