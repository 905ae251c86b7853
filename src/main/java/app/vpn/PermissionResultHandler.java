package app.vpn;

import plugin.PermissionsResultListener;

public final class PermissionResultHandler implements PermissionsResultListener {
    public final VpnController service;

    public PermissionResultHandler(VpnController vpnController) {
        this.service = vpnController;
    }

    @Override
    public final boolean onRequestPermissionsResult(int requestCode, String[] stringArray, int[] intArray) {
        VpnController controller = this.service;
        // Only the request code is compared; the permission and grant arrays are not read. Returns
        // true for any request.
        if (requestCode == controller.permissionRequestCode) {
            controller.permissionGranted = true;
        }
        return true;
    }
}
