/*
 * Starts delayed transitions on a scene root. beginDelayedTransition pauses any transitions
 * already recorded as running on that root, plays a clone of the given transition or of the
 * default one, and hands the clone to a MultiListener registered for the root's pre-draw and
 * attach-state events. sPendingTransitions stops the same root from being started again while it
 * is listed, and a per-thread map that is held only weakly records running transitions per root.
 */
package transition;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import androidx.collection.ArrayMap;

public abstract class TransitionManager {

    // Default transition: a set of Fade, AutoTransition and Fade
    static {
        TransitionSet defaultSet = new TransitionSet();
        defaultSet.mTransitions = new ArrayList<>();
        defaultSet.mStarted = false;
        defaultSet.mChangeFlags = 0;
        // false makes the set play sequentially, so its three children run in the order they are
        // added.
        defaultSet.mPlayTogether = false;
        Fade fadeOut = new Fade(2);
        AutoTransition auto = new AutoTransition();
        Fade fadeIn = new Fade(1);
        
        defaultSet.addTransition(fadeOut);
        defaultSet.addTransition(auto);
        defaultSet.addTransition(fadeIn);
        sDefaultTransition = defaultSet;
    }

    public static final ThreadLocal<WeakReference<ArrayMap>> sRunningTransitions = new ThreadLocal<>();
    public static final ArrayList<ViewGroup> sPendingTransitions = new ArrayList<>();
    public static final TransitionSet sDefaultTransition;

    public static void beginDelayedTransition(FrameLayout sceneRoot, Transition transition) {
        // Roots that are already pending or not yet laid out are skipped, so for them the call
        // does nothing.
        if (!sPendingTransitions.contains(sceneRoot) && sceneRoot.isLaidOut()) {
            sPendingTransitions.add(sceneRoot);
            // Each run works on its own clone, so neither the caller's transition nor the shared
            // default instance is played directly.
            Transition transitionClone = (transition != null ? transition : sDefaultTransition).clone();
            
            ArrayList<Transition> runningTransitions = (ArrayList<Transition>) getRunningTransitions().get(sceneRoot);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (Transition runningTransition : runningTransitions) {
                    // Transitions already running on this root are paused before the new one is
                    // played.
                    runningTransition.pause(sceneRoot);
                }
            }
            transitionClone.playTransition(sceneRoot, true);
            
            // A tag already stored under this id has an unexpected type
            if (sceneRoot.getTag(R.id.transition_running) != null) {
                 throw new ClassCastException();
            }
            sceneRoot.setTag(R.id.transition_running, null);
            
            // Hand the cloned transition to a listener on the scene root
            MultiListener listener = new MultiListener();
            listener.transition = transitionClone;
            listener.sceneRoot = sceneRoot;
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    /**
     * Returns this thread's map, creating an empty one if none exists yet or if garbage collection
     * has cleared the weak reference. The map lives only as long as something else holds a strong
     * reference to it.
     */
    public static ArrayMap getRunningTransitions() {
        WeakReference<ArrayMap> hash = sRunningTransitions.get();
        ArrayMap currentMap = null;
        if (hash != null) {
            currentMap = hash.get();
        }
        if (currentMap == null) {
            currentMap = new ArrayMap(0);
            hash = new WeakReference<>(currentMap);
            sRunningTransitions.set(hash);
        }
        return currentMap;
    }
}
