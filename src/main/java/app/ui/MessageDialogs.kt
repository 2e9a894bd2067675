/*
 * A Context extension that forwards to DialogHelper.showMessageDialog with itself as the context.
 * The OK and cancel defaults come from string resources, and a null negativeText is accepted.
 */
package app.ui

import android.content.Context
import android.view.View
import id.vern.wearlevelinsight.R

fun Context.showMessageDialog(
    view: View?,
    title: String,
    message: String,
    positiveText: String = getString(R.string.ok),
    negativeText: String? = getString(R.string.cancel),
    positiveAction: () -> Unit,
) = DialogHelper.showMessageDialog(this, view, title, message, positiveText, negativeText, positiveAction)
