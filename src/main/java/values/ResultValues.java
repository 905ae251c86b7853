/*
 * Treats a Throwable result as a failure and returns it; any other value, null included, gives
 * null.
 */
package values;

/**
 * A result that is a Throwable is a failure.
 */
public final class ResultValues {
    private ResultValues() {
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Throwable ? (Throwable) result : null;
    }
}
