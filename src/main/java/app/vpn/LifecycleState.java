package app.vpn;

import n2.K0_2;

public enum LifecycleState {
    START,
    STOP;

    /**
     * Built once from values(), so it follows declaration order: START, then STOP.
     */
    private static final F4.a ENTRIES = K0_2.a(values());
}
