package app.vpn;

import android.content.pm.PackageManager;

import app.obvatra.ObvatraApplication;

import n2.g7;

public final class UidPackageResolver implements L4.l_2 {
    public final int uid;

    public UidPackageResolver(int i) {
        this.uid = i;
    }

    /**
     * The argument is only null-checked; the lookup always uses the uid fixed at construction.
     */
    @Override // L4.l_2
    public final Object g(Object obj) {
        Integer num = (Integer) obj;
        ServiceStateHolder serviceStateHolder = ServiceStateHolder.INSTANCE;
        M4.h_2.e(num, "it");
        ObvatraApplication application = ObvatraApplication.instance;
        PackageManager packageManager = g7.a().getPackageManager();
        if (packageManager != null) {
            // A uid can map to several packages; only the first is returned.
            String[] packagesForUid = packageManager.getPackagesForUid(this.uid);
            // The result is "" when there is no package manager, no packages, or a null first
            // entry.
            String str = "";
            if (packagesForUid != null) {
                if (!(packagesForUid.length == 0)) {
                    String firstPackage = packagesForUid[0];
                    if (firstPackage != null) {
                        str = firstPackage;
                    }
                }
            }
            return str;
        }
        return "";
    }
}
