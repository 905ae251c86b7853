/*
 * Handles network lost and network available events as no-arg callbacks, and does nothing unless
 * the session is active. A lost network leaves the candidate map and, if it is the active bearer,
 * is dropped with reason `"lost"`. A lost network that is not active is only logged as stale. An
 * available network gets a fresh candidate with a new token and a readiness poll (`BearerTask`,
 * `kind` 0) posted after 100 ms.
 */
package app.vpn;

import android.net.Network;
import android.os.Handler;
import android.util.Log;

import java.util.Map;

import functions.NoArgFunction;
import runtime.NullChecks;
import values.UnitValue;

public final class NetworkAvailabilityCallback implements NoArgFunction {
    // 0: network lost, otherwise: network available.
    public final int kind;
    public final Network network;

    /**
     * `kind` 0 means lost; any other value means available.
     */
    public NetworkAvailabilityCallback(Network network, int kind) {
        this.kind = kind;
        this.network = network;
    }

    @Override // NoArgFunction
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                if (ServiceStateHolder.isSessionActive(ServiceStateHolder.INSTANCE)) {
                    Map map = ServiceStateHolder.candidates;
                    Network network = this.network;
                    // Removed even when it is not the active network, so a pending readiness poll
                    // for it finds no candidate and stops.
                    map.remove(network);
                    if (!network.equals(ServiceStateHolder.activeNetwork)) {
                        long networkHandle = network.getNetworkHandle();
                        Network activeNetwork = ServiceStateHolder.activeNetwork;
                        Log.d("VpnPlugin", "[bearer] ignore stale lost id=" + networkHandle + " active=" + (activeNetwork != null ? Long.valueOf(activeNetwork.getNetworkHandle()) : null));
                    } else {
                        ServiceStateHolder.dropActiveBearer(ServiceStateHolder.INSTANCE, network, "lost");
                    }
                }
                return UnitValue.INSTANCE;
            default:
                Network availableNetwork = this.network;
                if (ServiceStateHolder.isSessionActive(ServiceStateHolder.INSTANCE)) {
                    // Incremented before the put, so each announcement gets a new token. Replacing
                    // an earlier candidate for the same network makes that candidate's pending
                    // poll see a token mismatch and end.
                    ServiceStateHolder.candidateToken++;
                    ServiceStateHolder.candidates.put(availableNetwork, new NetworkCandidate(availableNetwork, ServiceStateHolder.candidateToken));
                    Log.d("VpnPlugin", "[bearer] available session=" + ServiceStateHolder.sessionId + " id=" + availableNetwork.getNetworkHandle());
                    long session = ServiceStateHolder.sessionId;
                    // Read after the increment, so the posted task carries exactly the token
                    // stored in the new candidate.
                    long token = ServiceStateHolder.candidateToken;
                    Handler handler = ServiceStateHolder.bearerHandler;
                    if (handler != null) {
                        handler.postDelayed(new BearerTask(session, availableNetwork, token), 100L);
                    } else {
                        NullChecks.throwUninitialized("bearerHandler");
                        throw null;
                    }
                }
                return UnitValue.INSTANCE;
        }
    }
}
