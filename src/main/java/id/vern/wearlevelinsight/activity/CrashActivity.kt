/*
 * Shows an error report passed in the "error_details" extra and offers three actions on it: copy
 * it to the clipboard, share it as plain text through the system chooser, or open a web page.
 * Before inflating the layout it reads the saved theme preference and applies the matching
 * day/night mode, so the screen uses that mode.
 */
package id.vern.wearlevelinsight.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.net.toUri
import android.preference.PreferenceManager
import id.vern.wearlevelinsight.R
import databinding.ActivityCrashBinding
import edge.EdgeToEdgeHelper

class CrashActivity : AppCompatActivity() {
    companion object {
        const val INITIAL_VALUE = 0
    }

    lateinit var binding: ActivityCrashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 1. ПРИНУДИТЕЛЬНАЯ ИНИЦИАЛИЗАЦИЯ ТЕМЫ
        // Читаем сохранённую настройку темы
        val prefs = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE)
        val themeValues = resources.getStringArray(R.array.theme_values)
        val savedTheme = prefs.getString(getString(R.string.key_theme_mode), themeValues[0])

        // Определяем целевой режим день/ночь на основе сохраненной настройки
        val targetMode = when (savedTheme) {
            themeValues[1] -> AppCompatDelegate.MODE_NIGHT_NO
            themeValues[2] -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }

        // Жестко применяем правило
        AppCompatDelegate.setDefaultNightMode(targetMode)
        Log.d("ThemeManager", "Theme initialized. Mode: $targetMode")

        // 2. ИНФЛЕЙТ VIEW BINDING
        binding = ActivityCrashBinding.inflate(layoutInflater)

        // Winsets
        EdgeToEdgeHelper.apply(this, binding.root)

        setContentView(binding.root)

        // get error message
        val errorDetails = intent.getStringExtra("error_details") ?: "Unknown Error"
        binding.errorText.text = errorDetails

        // VIEWCRASH listeners
        binding.firstButton.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Crash Log", errorDetails)
            clipboard.setPrimaryClip(clip)
        }

        binding.secondButton.setOnClickListener {
            try {
                // An ACTION_SEND intent with type text/plain can be taken by any app that accepts
                // plain text; an exception from startActivity is caught and only printed.
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, errorDetails)
                }
                startActivity(Intent.createChooser(intent, "Save Crash Log"))

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.thirdButton.setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW).apply{
                data = "https://repo.example/app".toUri()
            }
            startActivity(intent)
        }
    }
}
