/*
 * Coroutine body whose only work is one dnsChanged notification through ServiceStateHolder,
 * launched from a CoroutineScope through invoke.
 */
package app.vpn;

import continuations.Completion;
import kotlinx.coroutines.CoroutineScope;
import coroutines.SuspendLambdaBase;
import functions.TwoArgFunction;
import support.ResultChecks;
import values.UnitValue;

/**
 * Behaves like DnsChangedCoroutine: one dnsChanged notification whose payload is dnsServers, sent
 * even when dnsServers is null.
 */
public final class DnsUpdateCoroutine extends SuspendLambdaBase implements TwoArgFunction {
    /**
     * Sent as the event payload exactly as it was given to the constructor.
     */
    public final String dnsServers;

    public DnsUpdateCoroutine(String dnsServers, Completion completion) {
        super(2, completion);
        this.dnsServers = dnsServers;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        // A copy built by create runs the body right away; invoke always hands back unit.
        DnsUpdateCoroutine dnsUpdateCoroutine = (DnsUpdateCoroutine) create((Completion) obj2, scope);
        UnitValue unit = UnitValue.INSTANCE;
        dnsUpdateCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Completion create(Completion completion, Object value) {
        // Only dnsServers and the new completion are carried into the copy; the value argument is
        // ignored.
        return new DnsUpdateCoroutine(this.dnsServers, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultChecks.throwOnFailure(obj);
        // No deduplication happens here: each run sends the event again.
        ServiceStateHolder.notifyChanged(this.dnsServers, "dnsChanged");
        return UnitValue.INSTANCE;
    }
}
