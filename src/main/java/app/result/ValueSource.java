/*
 * A source of one value typed as Object, so the reader has to cast it.
 */
package app.result;

public interface ValueSource {
    Object getValue();
}
