/*
 * Static helpers that compare two values with null handled, and that turn a null parameter, a null
 * expression value or an unset lateinit property into an exception whose message names it.
 */
package runtime;

import kotlin.UninitializedPropertyAccessException;

/**
 * Null and equality checks shared by the plugin's classes.
 */
public final class NullChecks {
    private NullChecks() {
    }

    public static boolean areEqual(Object first, Object second) {
        // Two nulls are equal, and null against non-null is not; otherwise the first value's
        // equals decides.
        return first == null ? second == null : first.equals(second);
    }

    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    // A lateinit property read before it was set.
    public static void throwUninitialized(String name) {
        // For the name "token" the message reads "lateinit property token has not been
        // initialized".
        throw new UninitializedPropertyAccessException("lateinit property " + name + " has not been initialized");
    }
}
