/*
 * Passes its arity, receiver, owning class, name, signature and flags straight to
 * FunctionReferenceBase and adds no behavior of its own.
 */
package app.vpn;

import functions.MultiArgFunction;
import runtime.FunctionReferenceBase;

public final class CallbackFunctionReference extends FunctionReferenceBase implements MultiArgFunction {
    public CallbackFunctionReference(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
