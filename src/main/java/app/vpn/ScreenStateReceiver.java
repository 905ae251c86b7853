/*
 * Turns screen broadcasts into VPN actions. A kind-0 receiver posts an indexed action to
 * ServiceStateHolder on screen-on. Any other kind cancels the screen-off job held in
 * ServiceStateHolder on screen-off, and on screen-on starts a pending VPN start if no screen-off
 * job is still active.
 */
package app.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlinx.coroutines.Job;

import actions.IndexedAction;
import runtime.NullChecks;
import state.VpnState;

/**
 * One class serves two receivers. Kind 0 reacts only to SCREEN_ON; any other kind handles both
 * SCREEN_OFF and SCREEN_ON.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {
    public final int kind;

    public ScreenStateReceiver(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                NullChecks.checkNotNullParameter(context, "context");
                NullChecks.checkNotNullParameter(intent, "intent");
                if (NullChecks.areEqual(intent.getAction(), "android.intent.action.SCREEN_ON")) {
                    ServiceStateHolder.post(new IndexedAction(6));
                    return;
                }
                return;
            default:
                NullChecks.checkNotNullParameter(context, "context");
                NullChecks.checkNotNullParameter(intent, "intent");
                String action = intent.getAction();
                // A broadcast with no action is ignored.
                if (action != null) {
                    // The case values are String hash codes of the action; each case still checks
                    // equals, so a different action with the same hash falls through to return.
                    switch (action.hashCode()) {
                        case -2128145023:
                            if (action.equals("android.intent.action.SCREEN_OFF")) {
                                Job job = ServiceStateHolder.screenOffJob;
                                if (job != null) {
                                    job.cancel(null);
                                }
                                // The job is dropped after cancelling, so the next SCREEN_ON sees
                                // no job and may start the VPN.
                                ServiceStateHolder.screenOffJob = null;
                                return;
                            }
                            return;
                        case -1454123155:
                            if (action.equals("android.intent.action.SCREEN_ON")) {
                                // Starts only when a start is pending and runState is START; for
                                // example, with pendingStart true but a screenOffJob still active,
                                // the broadcast is ignored.
                                if (ServiceStateHolder.pendingStart && VpnState.runState.getValue() == LifecycleState.START) {
                                    Job activeJob = ServiceStateHolder.screenOffJob;
                                    if (activeJob == null || !activeJob.isActive()) {
                                        ServiceStateHolder.startVpnIfNeeded();
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
                return;
        }
    }
}
