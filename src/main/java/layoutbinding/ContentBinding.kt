/*
 * A content-column binding with a toolbar accessor.
 */
package layoutbinding

import android.widget.LinearLayout
import com.google.android.material.appbar.MaterialToolbar
import id.vern.wearlevelinsight.R

/**
 * Binding for a screen's content column: content_layout, or the app_bar include.
 */
class ContentBinding(val root: LinearLayout) {
    val toolbar: MaterialToolbar
        get() = root.findViewById(R.id.toolbar)
}
