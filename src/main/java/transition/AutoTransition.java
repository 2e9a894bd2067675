package transition;

// The plain transition between the fades of the default set.
public final class AutoTransition extends Transition {
}
