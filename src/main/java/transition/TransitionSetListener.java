package transition;

// Listener used by TransitionSet: mode 0 holds the transition to run next, mode 1 holds the set itself
public final class TransitionSetListener extends TransitionListenerAdapter {
    public final int mode;
    public Transition transition;

    // Constructor for the listener that tracks the set's start and end
    public TransitionSetListener() {
        super();
        mode = 1;
    }

    // Constructor for the listener that runs the given transition when the observed one ends
    public TransitionSetListener(Transition transition) {
        super();
        mode = 0;
        this.transition = transition;
    }

    @Override
    public void onTransitionStart(Transition transition) {
        // Only mode 1 reacts to a start; mStarted makes the set start once, even though each child
        // reports its own start.
        switch (mode) {
            case 1:
                TransitionSet set = (TransitionSet) this.transition;
                if (!set.mStarted) {
                    set.start();
                    set.mStarted = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
         switch (mode) {
            case 0:
                // Mode 0 chains transitions: when the observed one ends, the next one's animators
                // run, and the listener detaches so this fires once.
                this.transition.runAnimators();
                transition.removeListener(this);
                break;
            default:
                TransitionSet set = (TransitionSet) this.transition;
                // The set ends when its last active child ends; clearing mStarted lets it start
                // again.
                set.mActiveCount--;
                if (set.mActiveCount == 0) {
                    set.mStarted = false;
                    set.end();
                }
                transition.removeListener(this);
                break;
        }
    }
}
