/*
 * Wraps a VpnTunnelService in a Binder, so a client of the binding can reach the service object.
 */
package binders;

import android.os.Binder;

import app.vpn.VpnTunnelService;

/**
 * The second binder type VpnServiceConnection accepts; it carries the service as well.
 */
public final class ServiceBinder extends Binder {
    public final VpnTunnelService service;

    public ServiceBinder(VpnTunnelService service) {
        this.service = service;
    }
}
