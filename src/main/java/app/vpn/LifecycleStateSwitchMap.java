/*
 * Builds a table from `LifecycleState` ordinal to switch case label, 1 for `START` and 2 for
 * `STOP`. A constant missing at run time is skipped by the catch and keeps label 0.
 */
package app.vpn;

public abstract class LifecycleStateSwitchMap {
    // Maps LifecycleState ordinals to switch case labels.
    public static final int[] $SwitchMap$app$vpn$LifecycleState;

    static {
        int[] iArr = new int[LifecycleState.values().length];
        try {
            iArr[LifecycleState.START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[LifecycleState.STOP.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        $SwitchMap$app$vpn$LifecycleState = iArr;
    }
}
