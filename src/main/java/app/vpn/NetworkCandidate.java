/*
 * Mutable record for one network seen during a session: its latest capabilities and link
 * properties, how many readiness polls have run, and the token of the announcement that created
 * it. Bearer tasks and handlers share it through `ServiceStateHolder.candidates`, which is keyed
 * by `Network`. They update its fields in place.
 */
package app.vpn;

import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import runtime.NullChecks;

public final class NetworkCandidate {
    public final Network network;
    /**
     * Null until a capabilities event for this network arrives.
     */
    public NetworkCapabilities capabilities;
    /**
     * Null until resolved; readiness polls stop once this is set.
     */
    public LinkProperties linkProperties;
    public int readinessAttempts;
    /**
     * Identifies which creation of the candidate a scheduled poll belongs to. Polls compare their
     * captured token with it and stop on a mismatch.
     */
    public final long token;

    public NetworkCandidate(Network network, long token) {
        this.network = network;
        this.capabilities = null;
        this.linkProperties = null;
        this.readinessAttempts = 0;
        this.token = token;
    }

    /**
     * Compares all five fields, including the mutable ones, so two candidates stop being equal as
     * soon as one gains capabilities, link properties or another attempt.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkCandidate)) {
            return false;
        }
        NetworkCandidate networkCandidate = (NetworkCandidate) obj;
        Network network = networkCandidate.network;
        Network network2 = this.network;
        if (!NullChecks.areEqual(network2, network) || !NullChecks.areEqual(this.capabilities, networkCandidate.capabilities) || !NullChecks.areEqual(this.linkProperties, networkCandidate.linkProperties) || this.readinessAttempts != networkCandidate.readinessAttempts) {
            return false;
        }
        return this.token == networkCandidate.token;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.network.hashCode();
        NetworkCapabilities networkCapabilities = this.capabilities;
        // Standard 31-multiplier hash in field order: network, capabilities, link properties,
        // attempts, token. A null field contributes 0, and the result changes whenever a mutable
        // field changes.
        int hashCode2 = ((networkCapabilities == null ? 0 : networkCapabilities.hashCode()) + (hashCode * 31)) * 31;
        LinkProperties linkProperties = this.linkProperties;
        return Long.hashCode(this.token) + ((Integer.hashCode(this.readinessAttempts) + ((hashCode2 + (linkProperties != null ? linkProperties.hashCode() : 0)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        Network network = this.network;
        NetworkCapabilities networkCapabilities = this.capabilities;
        LinkProperties linkProperties = this.linkProperties;
        int i = this.readinessAttempts;
        long j = this.token;
        StringBuilder sb = new StringBuilder("Candidate(network=");
        sb.append(network);
        sb.append(", capabilities=");
        sb.append(networkCapabilities);
        sb.append(", linkProperties=");
        sb.append(linkProperties);
        sb.append(", readinessAttempt=");
        sb.append(i);
        sb.append(", token=");
        sb.append(j);
        sb.append(")");
        return sb.toString();
    }
}
