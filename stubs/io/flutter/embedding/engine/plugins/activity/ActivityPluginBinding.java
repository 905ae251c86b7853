// Stand-in for Flutter's engine (no registry serves it): the host activity as the engine hands it
// to a plugin. The host passes the activity's results on to the listeners, as the engine does.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

/**
 * Flutter's ActivityPluginBinding is an interface that can also remove both kinds of listener;
 * this class can only add them, so a registered listener stays for the binding's whole life.
 */
public class ActivityPluginBinding {
    private final Activity activity;
    private final List<ActivityResultListener> activityResultListeners = new ArrayList<>();
    private final List<RequestPermissionsResultListener> permissionsResultListeners = new ArrayList<>();

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
        permissionsResultListeners.add(listener);
    }

    // Called by the host with the activity's onActivityResult; true when a listener handled it.
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (ActivityResultListener listener : new ArrayList<>(activityResultListeners)) {
            handled |= listener.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }

    // Called by the host with the activity's onRequestPermissionsResult.
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        for (RequestPermissionsResultListener listener : new ArrayList<>(permissionsResultListeners)) {
            handled |= listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        return handled;
    }
}
