/*
 * The main screen. On creation it installs a crash handler, applies the saved theme as the
 * app-wide night mode, inflates the layout, and wires the toolbar, the three card buttons, back
 * handling and a destroy observer. Two history flows from the shared view model are combined, and
 * each emission redraws the chart through the companion's updateChart, which reads binding and so
 * needs it set first. Each resume starts a status refresh job on the IO dispatcher inside the view
 * model's scope rather than the activity's.
 */
package id.vern.wearlevelinsight.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import android.preference.PreferenceManager
import com.github.mikephil.charting.data.Entry
import com.google.android.material.progressindicator.CircularProgressIndicator
import id.vern.wearlevelinsight.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.ChartUtils
import app.ui.CrashHandler
import app.backup.ActivityDestroyObserver
import app.backup.MainMenuClickListener
import app.backup2.BackupStatusRefreshJob
import app.backup2.BackupStatusViewModel
import app.wear.WearNodeInfo
import navigation.BackPressedCallback
import databinding.MainBinding
import edge.EdgeToEdgeHelper
import kotlinx.coroutines.flow.combine

class MainActivity : AppCompatActivity() {
    lateinit var binding: MainBinding
    /**
     * True only when onCreate was handed a saved state bundle.
     */
    var restored = false
    var dialog: Dialog? = null
    val viewModel: BackupStatusViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))

        val prefs = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE)
        val themeValues = resources.getStringArray(R.array.theme_values)
        // A missing key falls back to the first theme value. That value, or any value other than
        // the second and third entries, maps to follow-system; storing the third entry gives
        // MODE_NIGHT_YES.
        val savedTheme = prefs.getString(getString(R.string.key_theme_mode), themeValues[0])

        // Map the stored theme preference to a night mode
        val mode = when (savedTheme) {
            themeValues[1] -> AppCompatDelegate.MODE_NIGHT_NO
            themeValues[2] -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }

        // Applied before the layout is inflated, so the views are created under the chosen mode.
        AppCompatDelegate.setDefaultNightMode(mode)
        Log.d("ThemeManager", "Theme initialized. Mode: $mode")

        // Must be assigned before the history collector below runs, because updateChart reads
        // activity.binding.
        binding = MainBinding.inflate(layoutInflater)
        EdgeToEdgeHelper.apply(this, binding.root)
        setContentView(binding.root)

        val toolbar = binding.contentBinding.toolbar
        toolbar.title = getString(R.string.app_name)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_settings)
        toolbar.setNavigationOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }

        // One listener type serves all three buttons, told apart by the index 0, 1 or 2.
        binding.updateCard.button.setOnClickListener(MainMenuClickListener(this, 0))
        binding.gaugeSection.button.setOnClickListener(MainMenuClickListener(this, 1))
        binding.chartCard.button.setOnClickListener(MainMenuClickListener(this, 2))

        // A failure here is only printed, so the screen still opens with an unconfigured chart.
        try {
            ChartUtils.configureChart(this, binding.chartCard.chart)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        onBackPressedDispatcher.addCallback(this, BackPressedCallback(this))
        lifecycleScope.launch(block = ActivityDestroyObserver(this))
        // The wear history reaches the chart: x is the reading's time, y its wear level.
        lifecycleScope.launch {
            // combine waits until both flows have emitted once, then re-emits the latest pair on
            // every later value from either. The first list becomes the upload series and the
            // second the download series. Collection stops when lifecycleScope is cancelled at
            // destroy.
            viewModel.historyA.combine(viewModel.historyB) { a, b -> a to b }.collect { (a, b) ->
                updateChart(this@MainActivity, a.map { Entry(it.timestamp.toFloat(), it.wearLevel.toFloat()) },
                    b.map { Entry(it.timestamp.toFloat(), it.wearLevel.toFloat()) })
            }
        }

        if (savedInstanceState != null) {
            restored = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume launches a new job. It runs in the view model's scope, so a configuration
        // change that recreates the activity does not cancel it.
        viewModel.viewModelScope.launch(Dispatchers.IO, block = BackupStatusRefreshJob(viewModel))
    }

    companion object {
        const val INITIAL_VALUE = 0

        @JvmStatic
        fun bindState(container: View, chart: CircularProgressIndicator, hex: TextView, value: TextView, node: WearNodeInfo) {
            // Hidden nodes use GONE so they take no layout space, and their text and progress keep
            // whatever values they last had.
            if (node.isVisible) {
                container.visibility = View.VISIBLE
                hex.text = node.hex
                value.text = node.percentText
                chart.progress = node.percent
            } else {
                container.visibility = View.GONE
            }
        }

        @JvmStatic
        fun updateChart(activity: MainActivity, upload: List<Entry>, download: List<Entry>) {
            // Errors from setting the data are printed and swallowed, leaving the chart as it was.
            try {
                ChartUtils.setChartData(activity, activity.binding.chartCard.chart, upload, download)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
