/*
 * Runs one of three callbacks chosen by `kind`, which only reads `subject` and `detail`.
 * Capability changes (`kind` 0) on the active network either drop it as `"capability-loss"` or
 * cancel its pending timeout and publish the new capabilities. On any other network they create or
 * update the candidate, then remove it if ineligible or pass it to `considerCandidate`. Link
 * property changes (`kind` 1) are forwarded to `ServiceStateHolder.onLinkProperties`. Both network
 * kinds do nothing outside an active session. Any other `kind` reports whether a camera supports
 * every requested stream use case.
 */
package app.vpn;

import android.hardware.camera2.CameraCharacteristics;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import camera.CameraCharacteristicsCompat;
import camera.CameraInfo;
import camera.StreamUseCaseRequest;
import functions.NoArgFunction;
import runtime.NullChecks;
import values.UnitValue;

public final class NetworkCapabilityHandler implements NoArgFunction {
    // 0: capabilities changed, 1: link properties changed, otherwise: stream use case check.
    public final int kind;
    public final Object subject;
    public final Object detail;

    /**
     * Link-property handler: the network goes into `subject` and the properties into `detail`.
     */
    public NetworkCapabilityHandler(Network network, LinkProperties properties) {
        this.kind = 1;
        this.subject = network;
        this.detail = properties;
    }

    /**
     * The first argument goes into `detail` and the second into `subject`. For capabilities this
     * is `(capabilities, network, 0)`; for the camera check it is `(cameraInfo, requestedList,
     * kind)`.
     */
    public NetworkCapabilityHandler(Object obj, Object obj2, int i) {
        this.kind = i;
        this.detail = obj;
        this.subject = obj2;
    }

    @Override // NoArgFunction
    public final Object invoke() {
        UnitValue unit = UnitValue.INSTANCE;
        // Starts true and is set false only when the use case check falls through.
        boolean result = true;
        Object obj = this.subject;
        Object obj2 = this.detail;
        switch (this.kind) {
            case 0:
                if (ServiceStateHolder.isSessionActive(ServiceStateHolder.INSTANCE)) {
                    NetworkCapabilities networkCapabilities = (NetworkCapabilities) obj2;
                    boolean eligible = ServiceStateHolder.isEligible(networkCapabilities);
                    Network network = (Network) obj;
                    // `metered` is logged as the absence of `NOT_METERED`.
                    Log.d("VpnPlugin", "[bearer] capabilities id=" + network.getNetworkHandle() + " eligible=" + eligible + " validated=" + networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) + " metered=" + !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));
                    Network activeNetwork = ServiceStateHolder.activeNetwork;
                    if (network.equals(activeNetwork)) {
                        if (!eligible) {
                            ServiceStateHolder.dropActiveBearer(ServiceStateHolder.INSTANCE, network, "capability-loss");
                        } else {
                            // A still-eligible active network cancels any pending bearer timeout,
                            // so a bearer that recovered is not cleared later.
                            BearerTask bearerTask = ServiceStateHolder.pendingTimeout;
                            if (bearerTask != null) {
                                Handler handler = ServiceStateHolder.bearerHandler;
                                if (handler != null) {
                                    handler.removeCallbacks(bearerTask);
                                } else {
                                    NullChecks.throwUninitialized("bearerHandler");
                                    throw null;
                                }
                            }
                            // Cleared even when no timeout was pending, so later code sees no
                            // outstanding timeout.
                            ServiceStateHolder.pendingTimeout = null;
                            ServiceStateHolder.activeCapabilities = networkCapabilities;
                            ServiceStateHolder.publishBearer();
                        }
                    } else {
                        LinkedHashMap map = ServiceStateHolder.candidates;
                        Object existing = map.get(network);
                        if (existing == null) {
                            // Pre-increments the shared token so the new candidate gets a fresh
                            // one. No readiness poll is scheduled on this path.
                            existing = new NetworkCandidate(network, ServiceStateHolder.candidateToken += 1L);
                            map.put(network, existing);
                        }
                        NetworkCandidate networkCandidate = (NetworkCandidate) existing;
                        networkCandidate.capabilities = networkCapabilities;
                        if (!eligible) {
                            // Ineligible capabilities remove the entry, even one just created, so
                            // ineligible networks never stay in the map.
                            map.remove(network);
                        } else {
                            ServiceStateHolder.considerCandidate(networkCandidate, "capabilities-ready");
                        }
                    }
                }
                return unit;
            case 1:
                if (ServiceStateHolder.isSessionActive(ServiceStateHolder.INSTANCE)) {
                    ServiceStateHolder.onLinkProperties((Network) obj, (LinkProperties) obj2);
                }
                return unit;
            default:
                CameraInfo cameraInfo = (CameraInfo) obj2;
                CameraCharacteristicsCompat characteristicsCompat = cameraInfo.characteristicsCompat;
                NullChecks.checkNotNullParameter(characteristicsCompat, "characteristicsCompat");
                List requested = (List) obj;
                // Requires API 33 or later; older releases get false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    long[] availableUseCases = characteristicsCompat.get(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES);
                    // A null or empty list of available use cases also gives false.
                    if (availableUseCases != null && availableUseCases.length != 0) {
                        HashSet available = new HashSet();
                        for (long useCase : availableUseCases) {
                            available.add(Long.valueOf(useCase));
                        }
                        // True only when every requested use case is available.
                        Iterator it = requested.iterator();
                        // Returns true once the iterator runs out, so an empty request list gives
                        // true. The first requested use case that is not available ends the loop
                        // and falls through to false.
                        do {
                            if (!it.hasNext()) {
                                return Boolean.valueOf(result);
                            }
                        } while (available.contains(((StreamUseCaseRequest) it.next()).streamUseCase.getValue()));
                    }
                }
                result = false;
                return Boolean.valueOf(result);
        }
    }
}
