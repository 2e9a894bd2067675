/*
 * Inflates the crash screen and keeps its error text and three buttons. Each id is looked up once
 * during inflate, so a missing id fails there.
 */
package databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import id.vern.wearlevelinsight.R

/**
 * Binding for activity_crash.
 */
class ActivityCrashBinding(
    val root: LinearLayout,
    val errorText: TextView,
    val firstButton: MaterialButton,
    val secondButton: MaterialButton,
    val thirdButton: MaterialButton,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityCrashBinding {
            val root = inflater.inflate(R.layout.activity_crash, null) as LinearLayout
            return ActivityCrashBinding(root, root.findViewById(R.id.errorText), root.findViewById(R.id.firstButton),
                root.findViewById(R.id.secondButton), root.findViewById(R.id.thirdButton))
        }
    }
}
