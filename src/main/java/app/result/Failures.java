package app.result;

import java.io.Serializable;

public abstract class Failures implements Serializable {
    // Returns the failure's exception, or null when the result is not a failure.
    public static final Throwable exceptionOf(Object result) {
        // A null result also yields null, since instanceof is false for null.
        return result instanceof Failure ? ((Failure) result).getException() : null;
    }
}
