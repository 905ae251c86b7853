package app.vpn;

import java.util.Map;

import continuations.Completion;
import kotlinx.coroutines.CoroutineScope;
import coroutines.SuspendLambdaBase;
import functions.TwoArgFunction;
import support.ResultChecks;
import values.UnitValue;

/**
 * Publishes a DNS change and then a network change, in that order, within one run.
 */
public final class DnsAndNetworkChangeCoroutine extends SuspendLambdaBase implements TwoArgFunction {
    public final String reason;
    public final BearerTransition transition;
    public final Object map;

    public DnsAndNetworkChangeCoroutine(String reason, BearerTransition transition, Map map, Completion completion) {
        super(2, completion);
        this.reason = reason;
        this.transition = transition;
        this.map = map;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        // Builds a fresh copy with the same reason, transition and map and runs it to completion
        // here. The result is always unit.
        DnsAndNetworkChangeCoroutine dnsAndNetworkChangeCoroutine = (DnsAndNetworkChangeCoroutine) create((Completion) obj2, scope);
        UnitValue unit = UnitValue.INSTANCE;
        dnsAndNetworkChangeCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Completion create(Completion completion, Object value) {
        BearerTransition transition = this.transition;
        Object map = this.map;
        return new DnsAndNetworkChangeCoroutine(this.reason, transition, (Map) map, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultChecks.throwOnFailure(obj);
        String str = this.reason;
        // When reason is null, no dnsChanged event is sent.
        if (str != null) {
            ServiceStateHolder.notifyChanged(str, "dnsChanged");
        }
        // networkChanged is sent only when the transition asks to notify the core. The map is
        // passed on unchanged as the payload.
        if (this.transition.notifyCore) {
            ServiceStateHolder.notifyChanged(this.map, "networkChanged");
        }
        return UnitValue.INSTANCE;
    }
}
