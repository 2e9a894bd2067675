/*
 * Declares shared PropertyInfo descriptors; only TRANSLATION_ALPHA is kept in a field, and
 * listeners such as SuppressLayoutListener reference it.
 */
package transition;

import android.graphics.Rect;

import property.PropertyInfo;

public abstract class TransitionProperties {
    public static final PropertyInfo TRANSLATION_ALPHA = new PropertyInfo(Float.class, "translationAlpha", 13);

    // Created but not stored
    static {
        new PropertyInfo(Rect.class, "clipBounds", 14);
    }
}
