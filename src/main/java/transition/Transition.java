/*
 * Keeps a run's state in two flags: mRunning makes start and end fire their listener events once
 * per run, and mPaused does the same for pause and resume. runAnimators ties the run's end to its
 * animators by giving each a one-shot end listener, so whichever animator finishes last calls end.
 * clone gives an idle copy for a new run.
 */
package transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A transition keeps its listeners and animators and tells the listeners when a run starts,
 * pauses, resumes and ends. Listeners are called from a copy, so they may remove themselves.
 */
public class Transition implements Cloneable {
    public ArrayList<TransitionListener> mListeners = new ArrayList<>();
    public ArrayList<Animator> mAnimators = new ArrayList<>();
    public boolean mRunning;
    public boolean mPaused;

    public void addListener(TransitionListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(TransitionListener listener) {
        mListeners.remove(listener);
    }

    // A deferred call only prepares; the run happens at the root's next pre-draw (MultiListener).
    public void playTransition(ViewGroup sceneRoot, boolean deferred) {
        if (!deferred) {
            runAnimators();
        }
    }

    // Starts the run and its animators; the run ends with its last animator, or at once if none.
    public void runAnimators() {
        // With no animators, end follows start at once, so listeners see a start and an end and
        // the loop below does nothing.
        start();
        if (mAnimators.isEmpty()) {
            end();
        }
        // Iterates a copy because each animator's end callback removes it from mAnimators.
        for (Animator animator : new ArrayList<>(mAnimators)) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator finished) {
                    // Removing itself keeps a reused animator from calling back into this run
                    // later.
                    finished.removeListener(this);
                    mAnimators.remove(finished);
                    // Example: with two animators, the first to end leaves one in the list; the
                    // second empties it and ends the run.
                    if (mAnimators.isEmpty()) {
                        end();
                    }
                }
            });
            animator.start();
        }
    }

    public void start() {
        // A second start while running is ignored.
        if (!mRunning) {
            mRunning = true;
            for (TransitionListener listener : new ArrayList<>(mListeners)) {
                listener.onTransitionStart(this);
            }
        }
    }

    public void end() {
        if (mRunning) {
            mRunning = false;
            // Clearing mPaused lets a pause in the next run notify again.
            mPaused = false;
            for (TransitionListener listener : new ArrayList<>(mListeners)) {
                listener.onTransitionEnd(this);
            }
        }
    }

    public void pause(ViewGroup sceneRoot) {
        if (!mPaused) {
            mPaused = true;
            // Animators are paused before the listener calls, so listeners see them already
            // paused.
            for (Animator animator : new ArrayList<>(mAnimators)) {
                animator.pause();
            }
            for (TransitionListener listener : new ArrayList<>(mListeners)) {
                listener.onTransitionPause();
            }
        }
    }

    // mPaused is cleared first, so a listener calling resume() again does nothing.
    public void resume() {
        if (mPaused) {
            mPaused = false;
            for (Animator animator : new ArrayList<>(mAnimators)) {
                animator.resume();
            }
            for (TransitionListener listener : new ArrayList<>(mListeners)) {
                listener.onTransitionResume();
            }
        }
    }

    // The copy has its own listener list, no animators, and is not running.
    @Override
    public Transition clone() {
        try {
            // super.clone copies fields shallowly; without the next two lines the copy would share
            // the original's lists.
            Transition copy = (Transition) super.clone();
            copy.mListeners = new ArrayList<>(mListeners);
            copy.mAnimators = new ArrayList<>();
            copy.mRunning = false;
            copy.mPaused = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            // Transition implements Cloneable, so Object.clone does not throw and this catch is
            // never reached.
            throw new AssertionError(e);
        }
    }
}
