/*
 * The callback that ends each state-machine chain; ContinuationBase implements it.
 */
package continuations;

/**
 * Receives the outcome of a suspended computation: its value, or the Throwable it failed with.
 */
public interface Completion {
    void resumeWith(Object result);
}
