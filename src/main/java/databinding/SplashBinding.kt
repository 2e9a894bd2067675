package databinding

import android.widget.ViewFlipper
import com.google.android.material.button.MaterialButton

/**
 * Binding for activity_splash, whose root is the flipper itself.
 */
class SplashBinding(
    val root: ViewFlipper,
    val agreeButton: MaterialButton,
    val disagreeButton: MaterialButton,
    val endorsementButton: MaterialButton,
    val faqButton: MaterialButton,
    val flipper: ViewFlipper,
)
