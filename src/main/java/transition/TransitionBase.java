/*
 * Abstract base that extends EdgeToEdgeHelper and adds no members of its own.
 */
package transition;

import edge.EdgeToEdgeHelper;

public abstract class TransitionBase extends EdgeToEdgeHelper {
}
