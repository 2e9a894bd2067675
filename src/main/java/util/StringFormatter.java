/*
 * Plain Java concatenation: a null argument becomes the text null, not an exception.
 */
package util;

public final class StringFormatter {
    // Returns first followed by second.
    public static String concat(String first, String second) {
        return first + second;
    }
}
