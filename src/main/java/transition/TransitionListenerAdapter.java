/*
 * Every body is empty, so a subclass passed to Transition.addListener reacts only to the events it
 * overrides and ignores the rest, such as pause and resume.
 */
package transition;

/**
 * A TransitionListener whose methods do nothing; subclasses override what they need.
 */
public abstract class TransitionListenerAdapter implements TransitionListener {
    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause() {
    }

    @Override
    public void onTransitionResume() {
    }
}
