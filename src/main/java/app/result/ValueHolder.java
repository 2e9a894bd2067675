/*
 * Wraps one final reference as a serializable ValueSource; getValue returns it, and toString
 * prints it, giving "null" for null.
 */
package app.result;

import java.io.Serializable;

public final class ValueHolder implements ValueSource, Serializable {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}
