/*
 * Looks up the first package name registered for the uid fixed at construction. It returns an
 * empty string when there is no package manager, no packages for the uid, or the first entry is
 * null. The argument is only checked for null; its value is not used in the lookup.
 */
package app.vpn;

import android.content.pm.PackageManager;

import app.obvatra.ObvatraApplication;

import kotlin.jvm.functions.Function1;
import runtime.NullChecks;

public final class UidPackageResolver implements Function1 {
    public final int uid;

    public UidPackageResolver(int uid) {
        this.uid = uid;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        Integer num = (Integer) obj;
        NullChecks.checkNotNullParameter(num, "it");
        ObvatraApplication application = ObvatraApplication.instance;
        PackageManager packageManager = application.getPackageManager();
        if (packageManager != null) {
            // Several packages can share one uid; only the first in the returned array is used.
            String[] packagesForUid = packageManager.getPackagesForUid(this.uid);
            String str = "";
            if (packagesForUid != null) {
                if (packagesForUid.length != 0) {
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
