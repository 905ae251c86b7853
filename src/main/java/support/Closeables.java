/*
 * Closes a resource at the end of a block so that a failure to close never hides the throwable
 * that ended the block.
 */
package support;

import java.io.Closeable;
import java.io.IOException;

public final class Closeables {
    private Closeables() {
    }

    // Closes the resource; when a throwable is already on its way, a failure to close is added
    // to it as suppressed so the first one is kept.
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        // A null resource is skipped, so callers need not check for it.
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            // With no earlier throwable, a close failure reaches the caller.
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
