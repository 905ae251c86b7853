/*
 * Adds an arity to ContinuationBase; subclasses implement create to return an instance tied to a
 * completion and an argument.
 */
package coroutines;

import continuations.Completion;

/**
 * A suspending lambda of the given arity; create makes a fresh copy bound to a completion.
 */
public abstract class SuspendLambdaBase extends ContinuationBase {
    public final int arity;

    public SuspendLambdaBase(int arity, Completion completion) {
        super(completion);
        this.arity = arity;
    }

    public abstract Completion create(Completion completion, Object value);
}
