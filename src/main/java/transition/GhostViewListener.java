/*
 * Keeps a ghost view in the scene root's overlay in step with a Fade's animator and transition.
 * When the forward animation ends or the transition is canceled, it removes the ghost and clears
 * the ghost tag on the transitioning view. When a reversed animation starts, it puts both back.
 * While the animator is paused, the ghost is taken out of the overlay, and it is re-added on
 * resume.
 */
package transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public final class GhostViewListener extends AnimatorListenerAdapter implements TransitionListener {
    /**
     * True while the ghost still has to be removed; removeGhost clears it and a reversed start
     * sets it again, so a cancel after a normal end does nothing.
     */
    public boolean canRemoveGhost = true;
    public final View ghostView;
    public final ViewGroup sceneRoot;
    public final Fade transition;
    public final View transitioningView;

    public GhostViewListener(Fade fade, ViewGroup sceneRoot, View ghostView, View transitioningView) {
        this.transition = fade;
        this.sceneRoot = sceneRoot;
        this.ghostView = ghostView;
        this.transitioningView = transitioningView;
    }

    public final void removeGhost() {
        this.transitioningView.setTag(R.id.ghost_view, null);
        this.sceneRoot.getOverlay().remove(this.ghostView);
        this.canRemoveGhost = false;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        removeGhost();
    }

    @Override
    public void onAnimationEnd(Animator animator, boolean isReverse) {
        if (!isReverse) {
            removeGhost();
        }
    }

    @Override
    public void onAnimationPause(Animator animator) {
        this.sceneRoot.getOverlay().remove(this.ghostView);
    }

    @Override
    public void onAnimationResume(Animator animator) {
        View view = this.ghostView;
        // A null parent means pause took the ghost out, so it is re-added; if the ghost is still
        // attached, the Fade is resumed instead.
        if (view.getParent() == null) {
            this.sceneRoot.getOverlay().add(view);
        } else {
            this.transition.resume();
        }
    }

    @Override
    public void onAnimationStart(Animator animator, boolean isReverse) {
        if (isReverse) {
            this.transitioningView.setTag(R.id.ghost_view, this.ghostView);
            this.sceneRoot.getOverlay().add(this.ghostView);
            this.canRemoveGhost = true;
        }
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        if (this.canRemoveGhost) {
            removeGhost();
        }
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // Unregisters from the finished transition so that this listener gets no further events
        // from it.
        transition.removeListener(this);
    }

    @Override
    public void onTransitionPause() {
    }

    @Override
    public void onTransitionResume() {
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }
}
