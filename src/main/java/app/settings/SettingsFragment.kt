/*
 * Builds the settings screen from an XML resource, shows the current choice for one list
 * preference as its summary and attaches link listeners to two preferences. onPreferenceTreeClick
 * takes over three keys and opens blurred dialogs instead: a single-choice list, a dump of every
 * stored preference and a fixed list of library coordinates. Any other key goes to the default
 * handling. A change listener, registered only between onResume and onPause, reacts to the list
 * preference's key by setting the AppCompat night mode and refreshing that summary.
 */
package app.settings

import android.app.Dialog
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import app.choice.ChoiceListAdapter
import app.ui.ClipboardCopier
import app.ui.DialogHelper
import app.ui.DialogItemClickListener
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import app.effects.BlurEffects
import app.ui.ChartUtils
import kotlin.jvm.internal.Ref

/**
 * 设置页。
 */
class SettingsFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onCreatePreferences; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appPreferences: SharedPreferences

    override fun onCreatePreferences(savedInstanceState: Bundle?, key: String?) {
        setPreferencesFromResource(2132082695, key)

        val prefsContext = requireContext()
        // Opens the file with the default preferences name in private mode, which is the same
        // store the preference screen writes to by default.
        appPreferences =
            prefsContext.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(prefsContext), 0)

        val langKey = getString(2131886201)
        val langValues = resources.getStringArray(2130903041)
        // getString can return null, so the first entry of the values array is the fallback in
        // both cases.
        val currentLang = appPreferences.getString(langKey, langValues[0]) ?: langValues[0]
        updateLanguageSummary(currentLang)

        val webKey = getString(2131886202)
        val webPref: Preference? = findPreference(webKey)
        webPref?.onPreferenceClickListener = LinkClickListener(this, "https://app-home.example/wearlevelinsight")
        val tgKey = getString(2131886200)
        val tgPref: Preference? = findPreference(tgKey)
        tgPref?.onPreferenceClickListener = LinkClickListener(this, "https://t.me/example_maker")
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Without an inflated view there is nothing to blur or anchor a dialog to, so the click
        // gets the default handling.
        val anchor = view ?: return super.onPreferenceTreeClick(preference)
        val context = requireContext()
        val key = preference.key

        if (key == getString(2131886201)) {
            val labels = context.resources.getStringArray(2130903040)
            val values = context.resources.getStringArray(2130903041)
            val prefs = context.getSharedPreferences(
                android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), 0
            )
            val current = prefs.getString(context.getString(2131886201), values[0])
            // A stored value missing from the array gives -1, which is mapped to 0 so the first
            // row is checked.
            val index = values.indexOf(current).let { if (it == -1) 0 else it }

            val title = context.getString(2131886392)
            val onSelected = ChoiceListAdapter(values, 1, context)
            DialogHelper.applyBlur(anchor)
            // 列表点击回调需要引用稍后才创建的对话框
            val dialogTarget = Ref.ObjectRef<Dialog?>()
            val dialogView = LayoutInflater.from(context).inflate(2131558464, null).apply {
                findViewById<TextView>(2131361986).text = title
                findViewById<ListView>(2131362096).apply {
                    choiceMode = ListView.CHOICE_MODE_SINGLE
                    adapter = ArrayAdapter(
                        context, android.R.layout.simple_list_item_single_choice, labels
                    )
                    setItemChecked(index, true)
                    val listAdapter = adapter
                    // Each row may be as wide as the screen. Passing 0 as the height spec means
                    // UNSPECIFIED, so every row reports its natural height.
                    val spec = View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.widthPixels, View.MeasureSpec.AT_MOST)
                    var height = 0
                    for (i in 0 until listAdapter.count) {
                        val v = listAdapter.getView(i, null, this)
                        v.measure(spec, 0)
                        height += v.measuredHeight
                    }
                    val maxPx = (400 * context.resources.displayMetrics.density).toInt()
                    // The list height is the sum of the row heights, capped at 400dp. For example,
                    // at density 2.75 the cap is 1100px, so rows adding up to 1300px give 1100 and
                    // the list scrolls.
                    layoutParams = layoutParams.apply { this.height = if (height > maxPx) maxPx else height }
                    onItemClickListener = DialogItemClickListener(dialogTarget, onSelected)
                }
            }
            // The button and the dismiss callback both clear the blur that applyBlur set on the
            // anchor, so the screen is restored however the dialog closes.
            DialogHelper.setupButtons(dialogView, null, context.getString(2131886144), null, null, { BlurEffects.clearBlur(ChartUtils.rootView) })
            dialogTarget.element = DialogHelper.showDialogWindow(context, dialogView, { BlurEffects.clearBlur(ChartUtils.rootView) })
            return true
        }

        if (key == getString(2131886199)) {
            val prefs = context.getSharedPreferences(
                android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), 0
            )
            // Each entry becomes "key: value". An empty store gives an empty list.
            val lines = prefs.all.map { "${it.key}: ${it.value}" }
            DialogHelper.showListDialog(
                context,
                anchor,
                context.getString(2131886364),
                lines,
                ClipboardCopier(context, lines, 1)
            )
            return true
        }

        if (key == getString(2131886198)) {
            // The newline-joined coordinates are split into one item per line, and blank lines are
            // dropped.
            val items = "androidx.appcompat:appcompat:1.7.1\nandroidx.browser:browser:1.10.0-alpha02\nandroidx.constraintlayout:constraintlayout:2.2.1\nandroidx.lifecycle:lifecycle-runtime-ktx:2.10.0\nandroidx.lifecycle:lifecycle-viewmodel-ktx:2.10.0\nandroidx.preference:preference:1.2.1\ncom.github.PhilJay:MPAndroidChart:v3.1.0\ncom.github.topjohnwu.libsu:core:6.0.0\ncom.github.topjohnwu.libsu:service:6.0.0\ncom.google.android.material:material:1.14.0-alpha09\nio.coil-kt:coil:2.7.0\norg.jetbrains.kotlinx:kotlinx-coroutines-android:1.10.2\norg.jetbrains.kotlinx:kotlinx-coroutines-core:1.10.2"
                .split("\n")
                .filterNot { it.isBlank() }
            // Any bullet-and-space prefix is removed, and the line is trimmed before display and
            // copying.
            val display = items.map { line -> line.replace("\u2022 ", "").trim() }
            DialogHelper.showListDialog(
                context,
                anchor,
                context.getString(2131886164),
                display,
                ClipboardCopier(context, display, 0)
            )
            return true
        }

        return super.onPreferenceTreeClick(preference)
    }

    fun updateLanguageSummary(value: String) {
        val values = resources.getStringArray(2130903041)
        val labels = resources.getStringArray(2130903040)
        val index = values.indexOf(value)
        val summaryKey = getString(2131886201)
        val pref: Preference? = findPreference(summaryKey)
        // A value missing from the values array, or an index past the end of the labels array,
        // falls back to the first label.
        pref?.summary = (if (index != -1 && index < labels.size) labels[index] else labels[0])
    }

    /**
     * The listener is active only between onResume() and onPause(), so registration and removal
     * stay paired.
     */
    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // key is null when the whole store is cleared on newer Android versions, so that case is
        // ignored.
        if (key != null && key == getString(2131886201)) {
            val values = resources.getStringArray(2130903041)
            val value = prefs?.getString(key, values[0]) ?: values[0]
            val modeValues = resources.getStringArray(2130903041)
            // The stored value is matched against the same values array. The second entry gives 1
            // (MODE_NIGHT_NO), the third gives 2 (MODE_NIGHT_YES), and anything else gives -1
            // (MODE_NIGHT_FOLLOW_SYSTEM), which setDefaultNightMode then applies.
            val mode = when (value) {
                modeValues[1] -> 1
                modeValues[2] -> 2
                else -> -1
            }
            AppCompatDelegate.setDefaultNightMode(mode)
            updateLanguageSummary(value)
        }
    }
}
