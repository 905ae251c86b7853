/*
 * Receives ConnectivityManager network events and forwards each one, after parameter checks, as an
 * action object posted to ServiceStateHolder; no state is read or changed in the callback itself.
 */
package app.vpn;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import runtime.NullChecks;

public final class VpnNetworkCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public final void onAvailable(Network network) {
        NullChecks.checkNotNullParameter(network, "network");
        // Availability and loss share NetworkAvailabilityCallback. The second argument is 1 here and 0 in
        // onLost.
        ServiceStateHolder.post(new NetworkAvailabilityCallback(network, 1));
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        NullChecks.checkNotNullParameter(network, "network");
        NullChecks.checkNotNullParameter(capabilities, "capabilities");
        // Capability and link-property changes share NetworkCapabilityHandler through two
        // constructors: (capabilities, network, 0) here and (network, linkProperties) below.
        ServiceStateHolder.post(new NetworkCapabilityHandler(capabilities, network, 0));
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        NullChecks.checkNotNullParameter(network, "network");
        NullChecks.checkNotNullParameter(linkProperties, "linkProperties");
        ServiceStateHolder.post(new NetworkCapabilityHandler(network, linkProperties));
    }

    @Override
    public final void onLosing(Network network, int maxMs) {
        NullChecks.checkNotNullParameter(network, "network");
        // maxMs is passed through untouched, and LosingNetworkAction only logs it together with
        // the network handle.
        ServiceStateHolder.post(new LosingNetworkAction(network, maxMs));
    }

    @Override
    public final void onLost(Network network) {
        NullChecks.checkNotNullParameter(network, "network");
        // The Network object itself is forwarded, so the posted action can compare it with the
        // active network.
        ServiceStateHolder.post(new NetworkAvailabilityCallback(network, 0));
    }
}
