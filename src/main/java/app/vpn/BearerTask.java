/*
 * Polls a newly available network for link properties and clears the active bearer when its
 * timeout fires, as a `Runnable` posted on `ServiceStateHolder.bearerHandler`. `kind` picks the
 * job: 0 retries `getLinkProperties` every 100 ms and hands a result to
 * `ServiceStateHolder.onLinkProperties`, and 1 commits a null bearer, clears the active network
 * fields, publishes, and may launch a DNS update on `ServiceStateHolder.scope`. Both kinds first
 * check that the session id they captured is still current and the run state is `START`, so a task
 * from an ended session does nothing.
 */
package app.vpn;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Handler;
import android.util.Log;

import java.util.Collections;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import runtime.NullChecks;
import state.VpnState;

public final class BearerTask implements Runnable {
    // 0: readiness poll of a candidate network, 1: timeout of the active bearer.
    public final int kind;
    public final Object target;
    public final long sessionId;
    public final long id;

    /**
     * Builds a readiness poll (`kind` 0), where `target` is the network and `id` is the candidate
     * token that was current when the poll was scheduled.
     */
    public BearerTask(long sessionId, Network network, long token) {
        this.kind = 0;
        this.sessionId = sessionId;
        this.target = network;
        this.id = token;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object lookup;
        switch (this.kind) {
            case 0:
                Network network = (Network) this.target;
                long session = this.sessionId;
                long token = this.id;
                // Stale-task guard: a new session or a stopped service leaves the captured session
                // id behind, and the task exits without touching shared state.
                if (session != ServiceStateHolder.sessionId || VpnState.runState.getValue() != LifecycleState.START) {
                    return;
                }
                NetworkCandidate networkCandidate = ServiceStateHolder.candidates.get(network);
                // A token mismatch means the network was announced again and its candidate was
                // replaced, so this older poll chain ends. Non-null link properties mean the
                // candidate is already resolved.
                if (networkCandidate == null || networkCandidate.token != token || networkCandidate.linkProperties != null) {
                    return;
                }
                // Counted before the lookup, so the first run records 1 and the tenth run reaches
                // 10 and stops: at most 10 lookups, about 100 ms apart.
                networkCandidate.readinessAttempts++;
                // A thrown lookup is caught and not propagated. A Throwable result counts as no link
                // properties, so polling continues or times out.
                try {
                    ConnectivityManager manager = ServiceStateHolder.getConnectivityManager();
                    // A missing `ConnectivityManager` gives null, which counts as a failed attempt
                    // rather than an error.
                    lookup = manager != null ? manager.getLinkProperties(network) : null;
                } catch (Throwable th) {
                    lookup = th;
                }
                LinkProperties linkProperties = (LinkProperties) (lookup instanceof Throwable ? null : lookup);
                if (linkProperties != null) {
                    ServiceStateHolder.onLinkProperties(network, linkProperties);
                    return;
                } else if (networkCandidate.readinessAttempts >= 10) {
                    Log.d("VpnPlugin", "[bearer] readiness timeout id=" + network.getNetworkHandle() + " attempts=" + networkCandidate.readinessAttempts);
                    return;
                } else {
                    Handler handler = ServiceStateHolder.bearerHandler;
                    if (handler != null) {
                        // Re-posts with the same session and token, so the next run passes the
                        // same guards only if nothing has changed.
                        handler.postDelayed(new BearerTask(session, network, token), 100L);
                        return;
                    } else {
                        NullChecks.throwUninitialized("bearerHandler");
                        throw null;
                    }
                }
            default:
                long expectedSession = this.sessionId;
                long networkHandle = this.id;
                String reason = (String) this.target;
                // Same stale-session guard as the poll.
                if (expectedSession != ServiceStateHolder.sessionId || VpnState.runState.getValue() != LifecycleState.START) {
                    return;
                }
                Network activeNetwork = ServiceStateHolder.activeNetwork;
                // Fires only if the active network still has the handle captured when the timeout
                // was scheduled; a bearer that changed since then is left alone.
                if (activeNetwork == null || activeNetwork.getNetworkHandle() != networkHandle) {
                    return;
                }
                // For example, reason `"lost"` becomes `"lost-timeout"` in the log.
                String timeoutReason = reason.concat("-timeout");
                // Commits the switch to no bearer; the returned transition supplies the previous
                // id for the log.
                BearerTransition transition = ServiceStateHolder.bearerState.commit(null);
                ServiceStateHolder.activeNetwork = null;
                ServiceStateHolder.activeCapabilities = null;
                ServiceStateHolder.activeLinkProperties = null;
                // Active fields are cleared before publishing, so the published state shows no
                // bearer.
                ServiceStateHolder.publishBearer();
                long currentSession = ServiceStateHolder.sessionId;
                Log.i("VpnPlugin", "[bearer] commit session=" + currentSession + " old=" + transition.previousId + " new=null notifyCore=false reason=" + timeoutReason);
                // Called with an empty list; a null result means there is nothing to dispatch,
                // otherwise it is passed to `DnsChangedTask` in a coroutine on the service scope.
                String update = ServiceStateHolder.bearerUpdate(Collections.emptyList());
                if (update != null) {
                    CoroutineScope scope = ServiceStateHolder.scope;
                    if (scope != null) {
                        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> DnsChangedTaskKt.DnsChangedTask(update, (Continuation) c));
                        return;
                    } else {
                        NullChecks.throwUninitialized("scope");
                        throw null;
                    }
                }
                return;
        }
    }

    /**
     * Builds a bearer timeout (`kind` 1), where `id` holds the network handle and `target` holds
     * the reason text.
     */
    public BearerTask(long sessionId, long networkHandle, String reason) {
        this.kind = 1;
        this.sessionId = sessionId;
        this.id = networkHandle;
        this.target = reason;
    }
}
