/*
 * The VPN service the plugin binds to. It holds a single tunnel descriptor, which it opens on
 * request and closes on stop or destroy.
 */
package app.vpn

import android.content.Intent
import android.net.VpnService
import android.os.IBinder
import android.os.ParcelFileDescriptor
import binders.VpnBinder
import java.net.InetAddress

/**
 * The VPN service: one address, one route through the tunnel; the plugin binds to it.
 */
class VpnTunnelService : VpnService() {
    private var tunnel: ParcelFileDescriptor? = null

    /**
     * Binds carrying VpnService.SERVICE_INTERFACE come from the system and go to the base class.
     * Any other bind gets a VpnBinder holding this service.
     */
    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == SERVICE_INTERFACE) super.onBind(intent) else VpnBinder(this)

    // True once the tunnel is open; establish gives null while the system has no VPN for us.
    fun establishTunnel(): Boolean {
        if (tunnel == null) {
            tunnel = Builder().setSession("VpnPlugin")
                .addAddress(InetAddress.getByName("10.111.222.1"), 32)
                .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                .establish()
        }
        return tunnel != null
    }

    fun stopTunnel() {
        tunnel?.close()
        tunnel = null
        // Stopping the service as well as closing the tunnel ends the VPN for the system.
        stopSelf()
    }

    override fun onDestroy() {
        tunnel?.close()
        tunnel = null
        super.onDestroy()
    }
}
