/*
 * Only carries its mode, fixed in a final field at construction.
 */
package transition;

// A fade; mode 1 fades in and mode 2 fades out.
public final class Fade extends Transition {
    public final int mode;

    public Fade(int mode) {
        this.mode = mode;
    }
}
