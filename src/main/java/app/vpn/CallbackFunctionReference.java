package app.vpn;

import functions.MultiArgFunction;
import runtime.FunctionReferenceBase;

/**
 * Adds no behaviour of its own; all six arguments go straight to FunctionReferenceBase.
 */
public final class CallbackFunctionReference extends FunctionReferenceBase implements MultiArgFunction {
    public CallbackFunctionReference(int success, Object failure, Class status, String error, String methodCall, int call) {
        super(success, failure, status, error, methodCall, call);
    }
}
