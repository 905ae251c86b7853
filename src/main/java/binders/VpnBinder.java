/*
 * Wraps a VpnTunnelService in a Binder, so the binding client can call the service directly.
 */
package binders;

import android.os.Binder;

import app.vpn.VpnTunnelService;

/**
 * Handed out by the VPN service's onBind; carries the service to the plugin.
 */
public final class VpnBinder extends Binder {
    public final VpnTunnelService service;

    public VpnBinder(VpnTunnelService service) {
        this.service = service;
    }
}
