/*
 * Registered on a scene root as both pre-draw and attach-state listener, it acts once: whichever
 * of pre-draw or detach fires first removes both registrations and drops the root from
 * TransitionManager's pending set, so the other event is never handled. transition and sceneRoot
 * must be set before registration.
 */
package transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

import androidx.collection.ArrayMap;

/**
 * Runs a delayed transition at the scene root's next pre-draw, or ends it if the root is detached
 * first.
 */
public final class MultiListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
    public Transition transition;
    public ViewGroup sceneRoot;

    private void removeListeners() {
        sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
        sceneRoot.removeOnAttachStateChangeListener(this);
    }

    @Override
    public boolean onPreDraw() {
        removeListeners();
        TransitionManager.sPendingTransitions.remove(sceneRoot);
        ArrayMap runningTransitions = TransitionManager.getRunningTransitions();
        ArrayList<Transition> running = (ArrayList<Transition>) runningTransitions.get(sceneRoot);
        // The root's running list is created on first use, so a root with no earlier transitions
        // still gets one.
        if (running == null) {
            running = new ArrayList<>();
            runningTransitions.put(sceneRoot, running);
        }
        running.add(transition);
        transition.playTransition(sceneRoot, false);
        // Returning true lets the current frame draw.
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        removeListeners();
        TransitionManager.sPendingTransitions.remove(sceneRoot);
        // end does nothing unless the transition is running, so one that never played notifies no
        // listeners.
        transition.end();
    }
}
