/*
 * Keeps process-wide VPN state in static fields: a state flow of the run state that starts at
 * STOP, and a consent flag that onPermissionGranted sets to true and nothing here resets.
 */
package state;

import app.vpn.LifecycleState;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Whether the VPN session runs, and whether the user has given VPN consent.
 */
public final class VpnState {
    public static final VpnState INSTANCE = new VpnState();
    public static final MutableStateFlow<LifecycleState> runState = StateFlowKt.MutableStateFlow(LifecycleState.STOP);
    /**
     * Set to true here only by onPermissionGranted; tests reset it directly.
     */
    public static boolean permissionGranted;

    private VpnState() {
    }

    public static void onPermissionGranted() {
        permissionGranted = true;
    }
}
