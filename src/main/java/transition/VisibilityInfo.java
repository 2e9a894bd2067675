/*
 * Mutable record of a view's start and end visibility and parent, plus flags for whether the
 * visibility changed and whether the view fades in.
 */
package transition;

import android.view.ViewGroup;

public final class VisibilityInfo {
    public ViewGroup startParent;
    public int startVisibility;
    public int endVisibility;
    public ViewGroup endParent;
    public boolean visibilityChanged;
    public boolean fadeIn;
}
