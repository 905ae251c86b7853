/*
 * Wraps a single dnsChanged notification in a coroutine body that can be launched from a
 * CoroutineScope and run through invoke.
 */
package app.vpn;

import continuations.Completion;
import kotlinx.coroutines.CoroutineScope;
import coroutines.SuspendLambdaBase;
import functions.TwoArgFunction;
import support.ResultChecks;
import values.UnitValue;

/**
 * Sends one dnsChanged notification carrying dnsServers. Unlike DnsAndNetworkChangeCoroutine, it
 * sends even when dnsServers is null.
 */
public final class DnsChangedCoroutine extends SuspendLambdaBase implements TwoArgFunction {
    /**
     * Passed on as the event payload with no check or change.
     */
    public final String dnsServers;

    public DnsChangedCoroutine(String dnsServers, Completion completion) {
        super(2, completion);
        this.dnsServers = dnsServers;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        // invoke runs a fresh copy made by create with the new completion and returns unit, not
        // the body's result.
        DnsChangedCoroutine dnsChangedCoroutine = (DnsChangedCoroutine) create((Completion) obj2, scope);
        UnitValue unit = UnitValue.INSTANCE;
        dnsChangedCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Completion create(Completion completion, Object value) {
        // The copy carries only dnsServers; the scope passed in as the second argument is not
        // used.
        return new DnsChangedCoroutine(this.dnsServers, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultChecks.throwOnFailure(obj);
        // notifyChanged runs on every run of the body; no earlier value is compared.
        ServiceStateHolder.notifyChanged(this.dnsServers, "dnsChanged");
        return UnitValue.INSTANCE;
    }
}
