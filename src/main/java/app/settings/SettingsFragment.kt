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
import coil.b_2
import h.r_2
import j0.v_2
import j0.w_2
import kotlin.jvm.internal.Ref

/**
 * 设置页。
 */
class SettingsFragment : j0.r_2(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    lateinit var appPreferences: SharedPreferences

    /**
     * The XML parser is closed in finally, so it is released even if inflation throws. manager.e
     * stays true only until the pending editor d has been applied.
     */
    override fun M(key: String?) {
        val manager = b0 ?: throw RuntimeException("This should be called after super.onCreate.")
        val context = H()
        manager.e = true

        val inflater = v_2(context, manager)
        val layout = context.resources.getXml(2132082695)
        val root = (try { inflater.c(layout) } finally { layout.close() }) as PreferenceScreen
        root.j(manager)

        manager.d?.apply()
        manager.e = false

        // A null key shows the whole tree. A non-null key must name a PreferenceScreen, or this
        // throws.
        val targetScreen = if (key == null) root
        else root.x(key) as? PreferenceScreen
            ?: throw IllegalArgumentException("Preference object with key $key is not a PreferenceScreen")

        // The old screen's m() runs before it is replaced. Message 1 is posted only if one is not
        // already queued, so repeated calls never stack messages.
        if (targetScreen !== manager.g) {
            manager.g?.m()
            manager.g = targetScreen
            if (targetScreen != null) {
                d0 = true
                if (e0 && !g0.hasMessages(1)) {
                    g0.obtainMessage(1).sendToTarget()
                }
            }
        }

        val prefsContext = H()
        appPreferences =
            prefsContext.getSharedPreferences(w_2.b(prefsContext), 0)

        val langKey = k(2131886201)
        val langValues = j().getStringArray(2130903041)
        // A missing stored value falls back to the first entry of the values array.
        val currentLang = appPreferences.getString(langKey, langValues[0]) ?: langValues[0]
        updateLanguageSummary(currentLang)

        val webKey = k(2131886202)
        val webPref: Preference? = b0?.g?.x(webKey)
        webPref?.k = LinkClickListener(this, "https://app-home.example/wearlevelinsight")
        val tgKey = k(2131886200)
        val tgPref: Preference? = b0?.g?.x(tgKey)
        tgPref?.k = LinkClickListener(this, "https://t.me/example_maker")
    }

    override fun N(preference: Preference): Boolean {
        val anchor = K ?: return super.N(preference)
        val context = H()
        val key = preference.q

        if (key == k(2131886201)) {
            val labels = context.resources.getStringArray(2130903040)
            val values = context.resources.getStringArray(2130903041)
            val prefs = context.getSharedPreferences(
                w_2.b(context), 0
            )
            val current = prefs.getString(context.getString(2131886201), values[0])
            // A stored value not found in the array preselects row 0.
            val index = values.indexOf(current).let { if (it == -1) 0 else it }

            val title = context.getString(2131886392)
            val onSelected = ChoiceListAdapter(values, 1, context)
            DialogHelper.applyBlur(anchor)
            // 列表点击回调需要引用稍后才创建的对话框
            val dialogTarget = Ref.ObjectRef<Dialog>()
            val dialogView = LayoutInflater.from(context).inflate(2131558464, null).apply {
                findViewById<TextView>(2131361986).text = title
                findViewById<ListView>(2131362096).apply {
                    choiceMode = ListView.CHOICE_MODE_SINGLE
                    adapter = ArrayAdapter(
                        context, android.R.layout.simple_list_item_single_choice, labels
                    )
                    setItemChecked(index, true)
                    val listAdapter = adapter
                    // Each row is measured at no more than the screen width, with an unspecified
                    // height. Their heights are summed and capped at 400 dp. For example, at
                    // density 2.75 the cap is 1100 px, so 9 rows of 150 px (1350 px) are clipped
                    // to 1100.
                    val spec = View.MeasureSpec.makeMeasureSpec(context.resources.displayMetrics.widthPixels, View.MeasureSpec.AT_MOST)
                    var height = 0
                    for (i in 0 until listAdapter.count) {
                        val v = listAdapter.getView(i, null, this)
                        v.measure(spec, 0)
                        height += v.measuredHeight
                    }
                    val maxPx = (400 * context.resources.displayMetrics.density).toInt()
                    layoutParams = layoutParams.apply { this.height = if (height > maxPx) maxPx else height }
                    onItemClickListener = DialogItemClickListener(dialogTarget, onSelected)
                }
            }
            DialogHelper.setupButtons(dialogView, null, context.getString(2131886144), null, null, b_2(3))
            dialogTarget.element = DialogHelper.showDialogWindow(context, dialogView, b_2(4))
            return true
        }

        if (key == k(2131886199)) {
            val prefs = context.getSharedPreferences(
                w_2.b(context), 0
            )
            // This lists every stored entry as "key: value", in the map's iteration order.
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

        if (key == k(2131886198)) {
            val items = "androidx.appcompat:appcompat:1.7.1\nandroidx.browser:browser:1.10.0-alpha02\nandroidx.constraintlayout:constraintlayout:2.2.1\nandroidx.lifecycle:lifecycle-runtime-ktx:2.10.0\nandroidx.lifecycle:lifecycle-viewmodel-ktx:2.10.0\nandroidx.preference:preference:1.2.1\ncom.github.PhilJay:MPAndroidChart:v3.1.0\ncom.github.topjohnwu.libsu:core:6.0.0\ncom.github.topjohnwu.libsu:service:6.0.0\ncom.google.android.material:material:1.14.0-alpha09\nio.coil-kt:coil:2.7.0\norg.jetbrains.kotlinx:kotlinx-coroutines-android:1.10.2\norg.jetbrains.kotlinx:kotlinx-coroutines-core:1.10.2"
                .split("\n")
                .filterNot { it.isBlank() }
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

        return super.N(preference)
    }

    fun updateLanguageSummary(value: String) {
        val values = j().getStringArray(2130903041)
        val labels = j().getStringArray(2130903040)
        val index = values.indexOf(value)
        val summaryKey = k(2131886201)
        val pref: Preference? = b0?.g?.x(summaryKey)
        // An unknown value, or a values array longer than labels, falls back to the first label.
        pref?.u(if (index != -1 && index < labels.size) labels[index] else labels[0])
    }

    /**
     * The listener is active only between z() and y(), so registration and removal stay paired.
     */
    override fun y() {
        I = true
        b0.g.h?.d()?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun z() {
        I = true
        b0.g.h?.d()?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        if (key != null && key == k(2131886201)) {
            val values = j().getStringArray(2130903041)
            val value = prefs?.getString(key, values[0]) ?: values[0]
            val modeValues = j().getStringArray(2130903041)
            // values[1] maps to 1 and values[2] maps to 2. Anything else, including values[0],
            // maps to -1. The summary is refreshed after the mode is applied.
            val mode = when (value) {
                modeValues[1] -> 1
                modeValues[2] -> 2
                else -> -1
            }
            r_2.m(mode)
            updateLanguageSummary(value)
        }
    }
}
