/*
 * The base of the state machines. Each subclass keeps its progress in its own fields, and
 * resumeWith drives one step and forwards the outcome up the chain.
 */
package coroutines;

import continuations.Completion;
import suspension.SuspendMarker;

/**
 * One step of a state machine. Resuming runs invokeSuspend; a value (or the Throwable it threw)
 * that is not COROUTINE_SUSPENDED is handed on to the completion.
 */
public abstract class ContinuationBase implements Completion {
    public final Completion completion;

    public ContinuationBase(Completion completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public void resumeWith(Object result) {
        Object outcome;
        try {
            // A thrown exception becomes the outcome, so failures travel on to the completion as
            // values instead of unwinding the caller.
            outcome = invokeSuspend(result);
        } catch (Throwable thrown) {
            outcome = thrown;
        }
        // A null completion ends the chain, as with getPackages' answer continuation.
        if (outcome != SuspendMarker.COROUTINE_SUSPENDED && completion != null) {
            completion.resumeWith(outcome);
        }
    }
}
