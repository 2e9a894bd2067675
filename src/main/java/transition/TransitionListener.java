/*
 * Transition's start, end, pause and resume call these methods on a copy of its listener list.
 */
package transition;

// Receives the events of a Transition run; pause and resume carry no transition.
public interface TransitionListener {
    void onTransitionStart(Transition transition);
    void onTransitionEnd(Transition transition);
    void onTransitionCancel(Transition transition);
    void onTransitionPause();
    void onTransitionResume();
}
