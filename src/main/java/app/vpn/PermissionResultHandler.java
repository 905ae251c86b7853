package app.vpn;

import android.content.pm.PackageManager;

import plugin.PermissionsResultListener;

public final class PermissionResultHandler implements PermissionsResultListener {
    public final VpnController service;

    public PermissionResultHandler(VpnController vpnController) {
        this.service = vpnController;
    }

    @Override
    public final boolean onRequestPermissionsResult(int requestCode, String[] stringArray, int[] intArray) {
        VpnController controller = this.service;
        // Only this plugin's request code is handled; the one permission it asks for is granted
        // when its grant result says so.
        if (requestCode == controller.permissionRequestCode) {
            controller.permissionGranted = intArray.length > 0 && intArray[0] == PackageManager.PERMISSION_GRANTED;
            return true;
        }
        return false;
    }
}
