/*
 * Produces the JSON text of every package that VpnController.collectPackages returns, serialized
 * by a new Gson instance.
 */
package app.vpn;

import com.google.gson.Gson;
import continuations.Completion;
import kotlinx.coroutines.CoroutineScope;
import coroutines.SuspendLambdaBase;
import functions.TwoArgFunction;
import support.ResultChecks;
import values.UnitValue;

public final class PackageListCoroutine extends SuspendLambdaBase implements TwoArgFunction {
    public final VpnController controller;

    public PackageListCoroutine(VpnController vpnController, Completion completion) {
        super(2, completion);
        this.controller = vpnController;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        // Unlike the DNS coroutines, invoke returns the body's result, so the caller receives the
        // JSON string rather than unit.
        return ((PackageListCoroutine) create((Completion) obj2, scope)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Completion create(Completion completion, Object obj) {
        return new PackageListCoroutine(this.controller, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultChecks.throwOnFailure(obj);
        // No filtering happens here; PackageFilterCoroutine narrows the same list down to matching
        // names.
        return new Gson().toJson(VpnController.collectPackages(this.controller));
    }
}
