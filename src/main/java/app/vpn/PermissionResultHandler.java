package app.vpn;

import android.content.pm.PackageManager;

import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

public final class PermissionResultHandler implements RequestPermissionsResultListener {
    public final VpnController controller;

    public PermissionResultHandler(VpnController vpnController) {
        this.controller = vpnController;
    }

    @Override
    public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this plugin's request code is handled; the one permission it asks for is granted
        // when its grant result says so.
        if (requestCode == controller.permissionRequestCode) {
            controller.permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            return true;
        }
        return false;
    }
}
