/*
 * Sends up to two change events through ServiceStateHolder.notifyChanged: a dnsChanged event
 * carrying the DNS server string and a networkChanged event carrying the map. The bearer
 * transition only gates the second event, through its notifyCore flag. invoke builds a fresh
 * instance from the same three fields via create and runs its body at once.
 */
package app.vpn;

import java.util.Map;

import continuations.Completion;
import kotlinx.coroutines.CoroutineScope;
import coroutines.SuspendLambdaBase;
import functions.TwoArgFunction;
import support.ResultChecks;
import values.UnitValue;

public final class DnsAndNetworkChangeCoroutine extends SuspendLambdaBase implements TwoArgFunction {
    public final String dnsServers;
    public final BearerTransition transition;
    /**
     * Declared as Object even though the constructor takes a Map; create casts it back to Map when
     * copying.
     */
    public final Object map;

    public DnsAndNetworkChangeCoroutine(String dnsServers, BearerTransition transition, Map map, Completion completion) {
        super(2, completion);
        this.dnsServers = dnsServers;
        this.transition = transition;
        this.map = map;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        // Builds a fresh copy with the same dnsServers, transition and map and runs it to
        // completion here. The result is always unit.
        DnsAndNetworkChangeCoroutine dnsAndNetworkChangeCoroutine = (DnsAndNetworkChangeCoroutine) create((Completion) obj2, scope);
        UnitValue unit = UnitValue.INSTANCE;
        dnsAndNetworkChangeCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Completion create(Completion completion, Object value) {
        return new DnsAndNetworkChangeCoroutine(this.dnsServers, this.transition, (Map) this.map, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resumed value is raised here, before either event is sent.
        ResultChecks.throwOnFailure(obj);
        String dnsServers = this.dnsServers;
        // When dnsServers is null, no dnsChanged event is sent.
        if (dnsServers != null) {
            ServiceStateHolder.notifyChanged(dnsServers, "dnsChanged");
        }
        // When both events go out, dnsChanged is always issued before networkChanged.
        if (this.transition.notifyCore) {
            ServiceStateHolder.notifyChanged(this.map, "networkChanged");
        }
        return UnitValue.INSTANCE;
    }
}
