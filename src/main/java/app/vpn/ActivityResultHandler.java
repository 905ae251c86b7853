package app.vpn;

import android.app.Activity;
import android.content.Intent;

import collections.ListCopies;
import functions.NoArgFunction;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import state.VpnState;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityResultHandler implements ActivityResultListener {
    public final VpnController controller;

    public ActivityResultHandler(VpnController vpnController) {
        this.controller = vpnController;
    }

    @Override
    public final boolean onActivityResult(int requestCode, int result, Intent intent) {
        if (requestCode == controller.activityRequestCode) {
            ArrayList pending = controller.pendingActions;
            // The queue is copied and cleared before running, so actions queued during a run wait
            // for the next result. On refusal, all queued actions are dropped.
            if (result == Activity.RESULT_OK) {
                VpnState.onPermissionGranted();
                Iterator it = ListCopies.toList(pending).iterator();
                pending.clear();
                while (it.hasNext()) {
                    ((NoArgFunction) it.next()).invoke();
                }
            } else {
                pending.clear();
            }
        }
        // Returns true for every request code.
        return true;
    }
}
