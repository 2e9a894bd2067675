/*
 * Handles the date chosen in the purchase-date picker by saving it to the default shared
 * preferences and then starting the splash setup job.
 */
package app.backup

import android.app.DatePickerDialog
import android.widget.DatePicker
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.backup2.SplashInitJob
import id.vern.wearlevelinsight.activity.SplashActivity
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Stores the picked purchase date, then lets SplashInitJob mark the splash ready, which opens the
 * dashboard.
 */
class DatePickerCallback(private val calendar: Calendar, private val activity: SplashActivity) :
    DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months are zero-based like Calendar's, so they pass through unchanged; the
        // time-of-day fields keep whatever calendar already held.
        calendar.set(year, month, dayOfMonth)
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putLong("purchase_date", calendar.timeInMillis)
            .putBoolean("is_purchase_date_set", true)
            .apply()
        val vm = activity.viewModel.value
        // Runs on the IO dispatcher in the view model's scope, after the preference edit has been
        // queued.
        vm.viewModelScope.launch(Dispatchers.IO, block = SplashInitJob(vm))
    }
}
