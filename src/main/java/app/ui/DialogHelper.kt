/*
 * Builds the app's custom dialogs on a shared pattern. A caller's view is blurred, a layout is
 * inflated and filled, buttons are wired, and showDialogWindow wraps the view in a title-less
 * Dialog sized to 90% of the screen width. showDialogWindow stores the Dialog in the content
 * view's tag, and dismissDialog reads that tag back so a button click can close the window it sits
 * in. setupButtons runs before showDialogWindow, which works because the tag is only read at click
 * time. fillHistoryTable and createLabel render HistoryPoint lists as a two-column table, and
 * updateButtonState unlocks an accept button once two flags are both set.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ListView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import app.effects.BlurEffects
import benchmark.HistoryPoint
import com.google.android.material.button.MaterialButton
import id.vern.wearlevelinsight.R
import id.vern.wearlevelinsight.activity.SplashActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref

object DialogHelper {

    /**
     * Blurs the view with a 25-pixel mirrored RenderEffect and records it as ChartUtils.rootView.
     * A null view or a device below API 31 gets neither, and a failure while setting the effect is
     * only logged.
     */
    fun applyBlur(view: View?) {
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ChartUtils.rootView = view
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    view.setRenderEffect(
                        RenderEffect.createBlurEffect(25f, 25f, Shader.TileMode.MIRROR)
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The positive button appears only when onPositive is non-null, while the negative one appears
     * whenever negativeText is non-null, even with no onNegative. onDismiss goes to both
     * setupButtons and the Dialog's dismiss listener. A click dismisses the Dialog, whose listener
     * calls onDismiss, and the button's callback runs 150 ms later.
     */
    fun showMessageDialog(
        context: Context, targetView: View?, title: String, message: String,
        positiveText: String = context.getString(R.string.ok),
        negativeText: String? = context.getString(R.string.cancel),
        onPositive: (() -> Unit)?,
        onNegative: (() -> Unit)? = null,
        onDismiss: () -> Unit = {}
    ) {
        applyBlur(targetView)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_message, null)
        dialogView.findViewById<TextView>(R.id.tvDialogTitle).setText(title)
        dialogView.findViewById<TextView>(R.id.tvDialogMessage).setText(message)

        setupButtons(
            dialogView,
            positiveText,
            negativeText,
            onPositive,
            onNegative,
            { onDismiss() }
        )
        showDialogWindow(
            context,
            dialogView,
            { onDismiss() })
    }

    /**
     * Makes a table cell. Bold labels take the theme's primary text color and 16 px of right and
     * bottom padding. Plain labels take the secondary color and 16 px of right padding only. The
     * color is read through context.getColor from the resource id that the theme attribute
     * resolves to.
     */
    fun createLabel(context: Context, text: String, isBold: Boolean): TextView {
        val textView = TextView(context)
        textView.setText(text)
        if (isBold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD)
            textView.setPadding(0, 0, 16, 16)
            val typedValue = TypedValue()
            context.getTheme().resolveAttribute(
                android.R.attr.textColorPrimary,
                typedValue,
                true
            )
            textView.setTextColor(context.getColor(typedValue.resourceId))
        } else {
            textView.setPadding(0, 0, 16, 0)
            val typedValue = TypedValue()
            context.getTheme().resolveAttribute(
                android.R.attr.textColorSecondary,
                typedValue,
                true
            )
            textView.setTextColor(context.getColor(typedValue.resourceId))
        }
        return textView
    }

    /**
     * Appends a bold header row, then one row per HistoryPoint in list order. Existing rows are
     * kept, so a second call adds a second header. An empty list yields the header alone.
     */
    fun fillHistoryTable(context: Context, table: TableLayout, data: ArrayList<HistoryPoint>) {
        val headerRow = TableRow(context)
        headerRow.addView(
            createLabel(
                context,
                context.getString(R.string.title_dashboard),
                true
            )
        )
        headerRow.addView(
            createLabel(
                context, context.getString(R.string.title_wear_level), true
            )
        )
        table.addView(headerRow)

        // Epoch-millisecond timestamps are shown as a month abbreviation and four-digit year in
        // the default locale, and a level of 90 renders as "90%".
        val sdf = SimpleDateFormat("MMM yyyy", Locale.getDefault())

        for (point in data) {
            val row = TableRow(context)
            row.setPadding(0, 8, 0, 8)

            val dateStr = sdf.format(Date(point.timestamp))
            val valStr = point.wearLevel.toString() + "%"

            row.addView(createLabel(context, dateStr, false))
            row.addView(createLabel(context, valStr, false))

            table.addView(row)
        }
    }

    /**
     * Shows or hides the two MaterialButtons found in view. The positive button needs both a label
     * and a callback, the negative one only a label. A click goes through dismissDialog, so the
     * window closes before the callback runs.
     */
    fun setupButtons(
        view: View, posString: String?, negString: String?,
        onPos: (() -> Unit)?, onNeg: (() -> Unit)?, onDismiss: () -> Unit
    ) {
        val btnPos = view.findViewById<MaterialButton>(R.id.btnPositive)
        val btnNeg = view.findViewById<MaterialButton>(R.id.btnNegative)

        if (onPos != null && posString != null) {
            btnPos.visibility = View.VISIBLE
            btnPos.setText(posString)
            btnPos.setOnClickListener { dismissDialog(view, onDismiss, onPos) }
        } else {
            btnPos.visibility = View.GONE
        }

        if (negString != null) {
            btnNeg.visibility = View.VISIBLE
            btnNeg.setText(negString)
            btnNeg.setOnClickListener { dismissDialog(view, onDismiss, onNeg) }
        } else {
            btnNeg.visibility = View.GONE
        }
    }

    /**
     * Closes the Dialog that showDialogWindow stored in the view's tag, and then only the Dialog's
     * own dismiss listener runs. When the tag holds no Dialog, the onDismiss passed here is called
     * directly instead.
     */
    fun dismissDialog(view: View, onDismiss: () -> Unit, action: (() -> Unit)?) {
        val d = view.getTag() as? Dialog
        if (d != null) d.dismiss()
        else onDismiss()

        // The action is posted 150 ms later on the main looper, so it starts after dismiss() has
        // returned; a null action posts a no-op.
        Handler(Looper.getMainLooper()).postDelayed({ action?.invoke() }, 150)
    }

    /**
     * Once both flags are true, this enables btnAccept, relabels it and hides layoutRules. It
     * never disables the button again, so a flag that later turns false leaves it enabled.
     */
    fun updateButtonState(
        layoutRules: TextView,
        btnAccept: MaterialButton,
        context: SplashActivity,
        chk1: Ref.BooleanRef,
        chk2: Ref.BooleanRef
    ) {
        if (chk1.element && chk2.element) {
            btnAccept.setEnabled(true)
            btnAccept.setText(context.getString(R.string.btn_say_accept))
            layoutRules.setVisibility(View.GONE)
        }
    }

    // --- WINDOW CONFIGURATION (UNIVERSAL) ---
    fun showDialogWindow(
        context: Context,
        dialogView: View, onDismiss: () -> Unit
    ): Dialog {
        // The dialog is cancelable, and a cancel such as a back press still ends in the dismiss
        // listener and thus in onDismiss. The tag set below is how dismissDialog finds this Dialog
        // from a button.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        dialog.setCancelable(true)
        dialogView.setTag(dialog)

        val window = dialog.getWindow()
        if (window != null) {
            // 1. Transparan agar Corner Radius card view terlihat
            window.setBackgroundDrawableResource(android.R.color.transparent)

            // 2. Light dim behind the dialog
            window.setDimAmount(0.3f)

            // 3. Lebar 90%, Tinggi Wrap Content
            val displayMetrics = context.resources.displayMetrics
            // On a screen 1080 pixels wide this gives 972 pixels, and the height follows the
            // content.
            val width = (displayMetrics.widthPixels * 0.9).toInt() // 90% of screen width
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.setLayout(width, height)
        }

        // Fires on every dismissal path: button clicks routed through dismissDialog and
        // cancellation alike.
        dialog.setOnDismissListener { onDismiss() }
        dialog.show()
        return dialog
    }

    /**
     * Shows a list of items under a title, with only a Cancel button. An item click calls listener
     * with the zero-based position but leaves the dialog open. The blur on targetView is cleared
     * through BlurEffects.clearBlur when the dialog is dismissed.
     */
    fun showListDialog(
        context: Context,
        targetView: View?,
        title: String,
        items: List<Any>,
        listener: ((Int) -> Any?)?
    ) {
        applyBlur(targetView)
        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_list_selection, null)

        dialogView.findViewById<TextView>(R.id.tvDialogTitle).setText(title)

        val listView = dialogView.findViewById<ListView>(R.id.lvItems)

        // --- SETUP ADAPTER ---
        val adapter = PaddedArrayAdapter(context, items)
        // The adapter's rows are measured below so the list can be sized before it is shown.
        listView.adapter = adapter

        // --- MANUAL MEASURE HEIGHT ---
        // 1. Measure width constraint
        val screenWidth: Int = context.getResources().getDisplayMetrics().widthPixels
        // AT_MOST the screen width lets each row take its natural width up to the screen. The
        // UNSPECIFIED height below lets each row report its full height.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
            screenWidth,
            View.MeasureSpec.AT_MOST
        )

        var totalHeight = 0
        val count = adapter.getCount()

        // 2. Loop each item to measure
        for (i in 0..<count) {
            // Each row is built fresh, with no recycled view, only to read its measured height.
            val listItem = adapter.getView(i, null, listView)
            listItem.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED)
            totalHeight += listItem.getMeasuredHeight()
        }

        // 3. Add Divider Height (if any)
        val dividerHeight = listView.getDividerHeight()
        // Between count rows there are count - 1 gaps, so 5 rows with 2-pixel dividers add 8
        // pixels.
        totalHeight += (count - 1) * dividerHeight

        // 4. Limit max height
        val maxHeight = (400 * context.getResources().getDisplayMetrics().density).toInt()

        val params = listView.getLayoutParams()
        // The cap is 400 dp in pixels, which is 1200 px at density 3.0. A shorter list keeps its
        // exact content height, and a longer one is held at the cap and scrolls.
        params.height = if (totalHeight > maxHeight) maxHeight else totalHeight
        listView.setLayoutParams(params)


        // --- CLICK LOGIC ---
        if (listener != null) {
            // The listener's return value is ignored.
            listView.setOnItemClickListener { _, _, position, _ ->
                listener(position)
            }
        }

        // Only the negative button shows, labelled Cancel and with no action. Its empty onDismiss
        // runs only when the view's tag holds no Dialog.
        setupButtons(
            dialogView,
            null,
            context.getString(R.string.cancel),
            null,
            null,
            {}
        )
        // The Dialog's dismiss listener removes the blur that applyBlur added above.
        showDialogWindow(
            context,
            dialogView,
            { BlurEffects.clearBlur(targetView) }
        )
    }
}
