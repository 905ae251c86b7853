/*
 * Keeps resume state for ServiceStateHolder.runStartVpn, bound to one holder instance.
 */
package app.vpn;

import coroutines.ContinuationBase;

public final class VpnStartContinuation extends ContinuationBase {
    public final ServiceStateHolder holder;
    public Object result;
    public int label;

    public VpnStartContinuation(ServiceStateHolder serviceStateHolder, ContinuationBase completion) {
        super(completion);
        this.holder = serviceStateHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label before calling runStartVpn again with the holder and this
        // continuation; that call's result is returned as is.
        this.label |= Integer.MIN_VALUE;
        return ServiceStateHolder.runStartVpn(this.holder, this);
    }
}
