/*
 * Logs, under the VpnPlugin tag, a network the system reports as losing: its handle, whether it
 * equals ServiceStateHolder's active network, and maxMs; nothing else changes.
 */
package app.vpn;

import android.net.Network;
import android.util.Log;

import functions.NoArgFunction;
import values.UnitValue;

public final class LosingNetworkAction implements NoArgFunction {
    public final Network network;
    public final int maxMs;

    public LosingNetworkAction(Network network, int maxMs) {
        this.network = network;
        this.maxMs = maxMs;
    }

    @Override
    public final Object invoke() {
        Log.d("VpnPlugin", "[bearer] losing id=" + network.getNetworkHandle() + " current=" + network.equals(ServiceStateHolder.activeNetwork) + " maxMs=" + this.maxMs);
        return UnitValue.INSTANCE;
    }
}
