/*
 * Keeps resume state for VpnController.buildPackageMap; its key and map fields are not written
 * anywhere in this class.
 */
package app.vpn;

import java.util.LinkedHashMap;

import coroutines.ContinuationBase;

public final class PackageMapContinuation extends ContinuationBase {
    public String key;
    public LinkedHashMap map;
    public final VpnController controller;
    public Object result;
    public int label;

    public PackageMapContinuation(VpnController vpnController, ContinuationBase completion) {
        super(completion);
        this.controller = vpnController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Marks label's sign bit as the other continuations do, then re-enters buildPackageMap
        // with null as its second argument and this continuation.
        return VpnController.buildPackageMap(this.controller, null, this);
    }
}
