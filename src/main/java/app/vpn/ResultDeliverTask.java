/*
 * Delivers one finished fetch to a Flutter MethodChannel Result when the coroutine runs, calling
 * either success or error but never both.
 */
package app.vpn;

import java.io.Serializable;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel.Result;
import kotlinx.coroutines.CoroutineScope;

import continuations.Completion;
import coroutines.SuspendLambdaBase;
import functions.TwoArgFunction;
import support.ResultChecks;
import values.ResultValues;
import values.UnitValue;

/**
 * Hands a fetched result to a Result: the map on success, or an error with code
 * BYPASS_FETCH_FAILED.
 */
public final class ResultDeliverTask extends SuspendLambdaBase implements TwoArgFunction {
    public final Result callback;
    public final Serializable outcome;

    public ResultDeliverTask(Serializable outcome, Result callback, Completion completion) {
        super(2, completion);
        this.outcome = outcome;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        // invoke runs a fresh copy built by create, so the callback fires once per invoke call,
        // and invoke returns unit.
        ResultDeliverTask resultDeliverTask = (ResultDeliverTask) create((Completion) obj2, scope);
        UnitValue unit = UnitValue.INSTANCE;
        resultDeliverTask.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Completion create(Completion completion, Object obj) {
        return new ResultDeliverTask(this.outcome, this.callback, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultChecks.throwOnFailure(obj);
        Object result = this.outcome;
        // outcome holds either the value or a failure, and exceptionOrNull tells them
        // apart.
        Throwable error = ResultValues.exceptionOrNull(result);
        // exceptionOrNull returns null for a successful value, which picks the success branch.
        Result callback = this.callback;
        if (error == null) {
            callback.success((Map) result);
        } else {
            String message = error.getMessage();
            // An exception without a message falls back to its simple class name; for example, an
            // IOException with a null message is reported as IOException.
            if (message == null) {
                message = error.getClass().getSimpleName();
            }
            // The error carries no details object, only the fixed code and the message.
            callback.error("BYPASS_FETCH_FAILED", message, null);
        }
        return UnitValue.INSTANCE;
    }
}
