/*
 * Extends Transition so a group of child transitions runs as one: runAnimators attaches listeners
 * to the children and starts them together or only the first, pause and resume reach every child
 * before the set itself, and clone copies each child.
 */
package transition;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Children played together or, when mPlayTogether is false, one after another.
 */
public final class TransitionSet extends Transition {
    public ArrayList<Transition> mTransitions = new ArrayList<>();
    public boolean mStarted;
    public int mChangeFlags;
    public boolean mPlayTogether = true;
    public int mActiveCount;

    public void addTransition(Transition transition) {
        mTransitions.add(transition);
    }

    // One shared listener starts the set with its first child and ends it with its last.
    @Override
    public void runAnimators() {
        // An empty set runs as a plain Transition, so its own animators, or none, decide when it
        // ends.
        if (mTransitions.isEmpty()) {
            super.runAnimators();
            return;
        }
        // One listener instance is added to every child, with transition pointing back at this
        // set.
        TransitionSetListener setListener = new TransitionSetListener();
        setListener.transition = this;
        for (Transition child : mTransitions) {
            child.addListener(setListener);
        }
        mActiveCount = mTransitions.size();
        if (mPlayTogether) {
            // A copy is iterated so a change to mTransitions during a child's run cannot disturb
            // the loop.
            for (Transition child : new ArrayList<>(mTransitions)) {
                child.runAnimators();
            }
        } else {
            // In sequence, each child's end runs the next one.
            for (int i = 1; i < mTransitions.size(); i++) {
                // For children A, B and C this adds a listener on A carrying B and one on B
                // carrying C; only A is run here.
                mTransitions.get(i - 1).addListener(new TransitionSetListener(mTransitions.get(i)));
            }
            // Index 0 exists because the empty case returned above.
            mTransitions.get(0).runAnimators();
        }
    }

    // The animators belong to the children, so pause and resume reach them too.
    @Override
    public void pause(ViewGroup sceneRoot) {
        for (Transition child : mTransitions) {
            child.pause(sceneRoot);
        }
        super.pause(sceneRoot);
    }

    @Override
    public void resume() {
        for (Transition child : mTransitions) {
            child.resume();
        }
        super.resume();
    }

    @Override
    public TransitionSet clone() {
        // The inherited clone already gives fresh listener and animator lists; the children are
        // cloned one by one so the copy's runs never touch the original's children.
        TransitionSet copy = (TransitionSet) super.clone();
        copy.mTransitions = new ArrayList<>();
        for (Transition child : mTransitions) {
            copy.mTransitions.add(child.clone());
        }
        copy.mStarted = false;
        copy.mActiveCount = 0;
        return copy;
    }
}
