/*
 * Keeps resume state for VpnController.resolveServices and re-enters it when resumed.
 */
package app.vpn;

import coroutines.ContinuationBase;

public final class ServiceStartContinuation extends ContinuationBase {
    public final VpnController controller;
    public Object result;
    public int label;

    public ServiceStartContinuation(VpnController vpnController, ContinuationBase completion) {
        super(completion);
        this.controller = vpnController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, so label 2 becomes -2147483646, before passing this same
        // continuation back to resolveServices.
        this.label |= Integer.MIN_VALUE;
        return VpnController.resolveServices(this.controller, this);
    }
}
