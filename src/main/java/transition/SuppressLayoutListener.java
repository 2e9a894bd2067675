/*
 * Keeps a view's parent layout suppressed while a visibility animation runs, then applies the
 * final transition visibility. The constructor suppresses layout immediately. A forward animation
 * end or a transition pause lifts suppression and sets finalVisibility. A reversed start or a
 * transition resume shows the view with visibility 0 (View.VISIBLE), and resume also suppresses
 * layout again. After an animator cancel, visibility changes are skipped, but suppression is still
 * lifted at the end.
 */
package transition;

import property.PropertyInfo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public final class SuppressLayoutListener extends AnimatorListenerAdapter implements TransitionListener {
    public final int finalVisibility;
    public final ViewGroup parent;
    public final boolean suppressEnabled;
    /**
     * Records the current suppression state so that suppressLayout calls through only when the
     * state actually changes.
     */
    public boolean suppressed;
    public final View view;
    /**
     * Once an animator cancel sets this, the end, pause and resume handlers leave the view's
     * visibility as it is.
     */
    public boolean canceled = false;

    public SuppressLayoutListener(View view, int finalVisibility) {
        this.view = view;
        this.finalVisibility = finalVisibility;
        // Captured once in the constructor; if the view has no parent, suppression and
        // invalidation are both skipped.
        this.parent = (ViewGroup) view.getParent();
        // Only the constructor sets this, and it is always true, so only a null parent can disable
        // suppression.
        this.suppressEnabled = true;
        suppressLayout(true);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        this.canceled = true;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (!this.canceled) {
            PropertyInfo propertyInfo = TransitionProperties.TRANSLATION_ALPHA;
            this.view.setTransitionVisibility(this.finalVisibility);
            ViewGroup viewGroup = this.parent;
            if (viewGroup != null) {
                // The parent is invalidated so that it redraws with the view's new visibility.
                viewGroup.invalidate();
            }
        }
        // Runs even after a cancel, so a canceled animation still releases the parent's layout.
        suppressLayout(false);
    }

    @Override
    public void onAnimationEnd(Animator animator, boolean isReverse) {
        // A reversed run ends without changing visibility or suppression; its reversed start has
        // already made the view visible.
        if (!isReverse) {
            if (!this.canceled) {
                PropertyInfo propertyInfo = TransitionProperties.TRANSLATION_ALPHA;
                this.view.setTransitionVisibility(this.finalVisibility);
                ViewGroup viewGroup = this.parent;
                if (viewGroup != null) {
                    viewGroup.invalidate();
                }
            }
            suppressLayout(false);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator, boolean isReverse) {
        if (isReverse) {
            PropertyInfo propertyInfo = TransitionProperties.TRANSLATION_ALPHA;
            // 0 is View.VISIBLE, so a reversed run shows the view before it animates back.
            this.view.setTransitionVisibility(0);
            ViewGroup viewGroup = this.parent;
            if (viewGroup != null) {
                viewGroup.invalidate();
            }
        }
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        transition.removeListener(this);
    }

    @Override
    public void onTransitionPause() {
        // Pause releases the layout and shows the end state; onTransitionResume below restores
        // suppression and visibility 0.
        suppressLayout(false);
        if (!this.canceled) {
            PropertyInfo propertyInfo = TransitionProperties.TRANSLATION_ALPHA;
            this.view.setTransitionVisibility(this.finalVisibility);
        }
    }

    @Override
    public void onTransitionResume() {
        suppressLayout(true);
        if (!this.canceled) {
            PropertyInfo propertyInfo = TransitionProperties.TRANSLATION_ALPHA;
            this.view.setTransitionVisibility(0);
        }
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    public final void suppressLayout(boolean suppress) {
        ViewGroup viewGroup;
        // Example: calling suppressLayout(true) twice reaches ViewGroupUtils only once, because on
        // the second call suppressed is already true.
        if (this.suppressEnabled && this.suppressed != suppress && (viewGroup = this.parent) != null) {
            this.suppressed = suppress;
            ViewGroupUtils.suppressLayout(viewGroup, suppress);
        }
    }
}
