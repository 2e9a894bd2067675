package id.vern.wearlevelinsight.activity

import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentContainerView
import android.preference.PreferenceManager
import id.vern.wearlevelinsight.R
import edge.EdgeToEdgeHelper
import app.ui.HistoryDialogs
import layoutbinding.ContentBinding
import app.settings.SettingsFragment
import app.ui.CrashHandler

/**
 * Hosts the settings fragment. The saved night mode is applied before the layout is inflated, so
 * the inflated views use that mode.
 */
class SettingsActivity : AppCompatActivity() {

    lateinit var binding: ContentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE)

        // 1. Ambil preferensi berdasarkan sharedPreferenceName
        val sharedPrefName = PreferenceManager.getDefaultSharedPreferencesName(this)
        val prefs = getSharedPreferences(sharedPrefName, MODE_PRIVATE)
        val options = resources.getStringArray(R.array.theme_options)

        // Nilai default jika belum ada preferensi tersimpan
        val defaultMode = options[0]

        // Ambil string yang tersimpan dari SharedPreferences
        val savedMode = prefs.getString(getString(R.string.pref_collector_location), defaultMode)

        // Tentukan mode malam berdasarkan string yang tersimpan
        val mode = when (savedMode) {
            // Only an exact match of options[1] or options[2] forces a mode. options[0], a missing
            // key, or any other stored string falls through to follow the system.
            options[1] -> AppCompatDelegate.MODE_NIGHT_NO // Light Mode
            options[2] -> AppCompatDelegate.MODE_NIGHT_YES // Dark Mode
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM // System Theme
        }

        // Set tema berdasarkan mode malam yang ditentukan
        AppCompatDelegate.setDefaultNightMode(mode)
        Log.d("ThemeManager", "Theme initialized. Mode: $mode")

        // 2. Inflate the layout (content_layout.xml)
        val inflater = layoutInflater
        // Inflated with no parent. The cast below needs the layout's root to be a LinearLayout, or
        // it throws ClassCastException.
        val rootView = inflater.inflate(R.layout.content_layout, null)  // Inflate content_layout.xml

        // 3. Ambil FragmentContainerView dari content_layout
        val fragmentContainerView = HistoryDialogs.findChildViewById(rootView, R.id.fragment_container) as FragmentContainerView?

        // Tambahkan Error Handling
        fragmentContainerView ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.fragment_container)}")

        binding = ContentBinding(rootView as LinearLayout) // Bind to ContentBinding

        // 4. Set rootView sebagai konten Activity
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        setContentView(binding.root)
        EdgeToEdgeHelper.apply(this, binding.root)

        Log.d("SettingsActivity", "onCreate: Toolbar title set to 'WIN Cross'")

        // 7. Tambahkan Fragment SettingsFragment ke FragmentContainerView
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(fragmentContainerView.id, SettingsFragment())  // Tambahkan SettingsFragment
                .commit()
        }
    }
}
