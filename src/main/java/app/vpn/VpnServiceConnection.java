/*
 * Records the bound VPN service in ServiceStateHolder while the binding lasts and notifies the
 * holder on connect and on disconnect. Two binder types are accepted, and each exposes the service
 * through its service field.
 */
package app.vpn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import binders.ServiceBinder;
import binders.VpnBinder;
import runtime.NullChecks;

public final class VpnServiceConnection implements ServiceConnection {
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        try {
            NullChecks.checkNotNullParameter(className, "className");
            NullChecks.checkNotNullParameter(service, "service");
            ServiceStateHolder.serviceBound = true;
            // The two binder classes are checked in turn; any other binder throws, and
            // onServiceBound is not called.
            if (service instanceof VpnBinder) {
                ServiceStateHolder.boundService = ((VpnBinder) service).service;
            } else {
                if (!(service instanceof ServiceBinder)) {
                    throw new Exception("invalid binder");
                }
                ServiceStateHolder.boundService = ((ServiceBinder) service).service;
            }
            // Runs only after serviceBound and boundService are set, so both are in place when the
            // holder is notified.
            ServiceStateHolder.onServiceBound();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        NullChecks.checkNotNullParameter(className, "arg");
        // The flag and the service reference are cleared before onServiceUnbound runs.
        ServiceStateHolder.serviceBound = false;
        ServiceStateHolder.boundService = null;
        ServiceStateHolder.onServiceUnbound();
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
