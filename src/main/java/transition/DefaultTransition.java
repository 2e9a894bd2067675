/*
 * Concrete subclass of TransitionBase that adds no members of its own.
 */
package transition;

public final class DefaultTransition extends TransitionBase {
}
