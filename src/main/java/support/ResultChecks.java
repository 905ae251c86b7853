/*
 * Rethrows a result as its failure when ResultValues reports one, and does nothing for any other
 * value.
 */
package support;

import values.ResultValues;

public final class ResultChecks {
    private ResultChecks() {
    }

    // Rethrows a failed result unchanged, whatever its type.
    public static void throwOnFailure(Object result) {
        Throwable failure = ResultValues.exceptionOrNull(result);
        if (failure != null) {
            ResultChecks.<RuntimeException>rethrow(failure);
        }
    }

    /**
     * The cast is erased, so the same object is thrown, checked or not, without a throws clause.
     */
    private static <T extends Throwable> void rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
