/*
 * Process-wide VPN session state shared by VpnController, the network callback, the screen
 * receivers and the bound service. start creates a main-looper handler and a fresh MainScope,
 * bumps sessionId and enters runStartVpn. That call binds VpnTunnelService, suspends until
 * onServiceBound, then establishes the tunnel and registers the network callback and the screen
 * receivers. Network events fill candidates, considerCandidate promotes one to the active bearer,
 * and dropActiveBearer arms a timeout. bearerHandler and scope are lateinit, so post, launch and
 * dropActiveBearer need an earlier start.
 */
package app.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.obvatra.ObvatraApplication
import coroutines.ContinuationBase
import functions.NoArgFunction
import io.flutter.plugin.common.MethodChannel
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import state.VpnState
import support.ResultChecks
import suspension.SuspendMarker
import values.UnitValue

/**
 * The VPN session: its state, the service binding, and the underlying network (bearer) that the
 * tunnel runs over. Network events arrive through post and run one at a time on bearerHandler.
 */
object ServiceStateHolder {
    private const val TAG = "VpnPlugin"
    // How long a dropped bearer stays active while a replacement may still come up.
    private const val BEARER_TIMEOUT_MS = 3000L
    private const val REFRESH_INTERVAL_MS = 30_000L

    /**
     * Incremented on every start; it is passed into each BearerTask and written to the logs, so
     * the work of different sessions can be told apart.
     */
    @JvmField var sessionId = 0L
    @JvmField var candidateToken = 0L
    /**
     * Networks that have been seen but not committed. The LinkedHashMap keeps their arrival order,
     * so dropActiveBearer tries the oldest one first.
     */
    @JvmField val candidates = LinkedHashMap<Network, NetworkCandidate>()
    lateinit var bearerHandler: Handler
    lateinit var scope: CoroutineScope
    /**
     * The committed bearer. IconRepository.fetch also opens its connections through it.
     */
    @JvmField var activeNetwork: Network? = null
    @JvmField var activeCapabilities: NetworkCapabilities? = null
    @JvmField var activeLinkProperties: LinkProperties? = null
    /**
     * Set only between dropActiveBearer and the commit or stop that cancels it. While it is set,
     * considerCandidate may replace the active bearer.
     */
    @JvmField var pendingTimeout: BearerTask? = null
    @JvmField val bearerState = BearerState()
    @JvmField var screenOffJob: Job? = null
    /**
     * Set by start and cleared once the tunnel is established or the session stops, so
     * startVpnIfNeeded can retry.
     */
    @JvmField var pendingStart = false
    @JvmField var serviceBound = false
    @JvmField var boundService: VpnTunnelService? = null
    /**
     * Atomic, so a detaching plugin clears the channel only if it still holds that plugin's own
     * channel.
     */
    @JvmField val channelRef = AtomicReference<MethodChannel>()

    private val connection = VpnServiceConnection()
    private var startContinuation: VpnStartContinuation? = null
    private var networkCallback: VpnNetworkCallback? = null
    private val receivers = ArrayList<BroadcastReceiver>()
    /**
     * The DNS text last reported; start resets it, so each session reports its first DNS list
     * again.
     */
    private var lastDns: String? = null

    @JvmStatic
    fun post(action: NoArgFunction) {
        // The handler runs on the main looper, so posted actions run one after another on the main
        // thread.
        bearerHandler.post { action.invoke() }
    }

    @JvmStatic
    fun getConnectivityManager(): ConnectivityManager? =
        ObvatraApplication.instance.getSystemService(ConnectivityManager::class.java)

    @JvmStatic
    fun isSessionActive(holder: ServiceStateHolder) = VpnState.runState.value == LifecycleState.START

    @JvmStatic
    fun isEligible(capabilities: NetworkCapabilities) =
        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)

    // Commits a ready, eligible candidate when there is no bearer or the bearer is being dropped.
    @JvmStatic
    fun considerCandidate(candidate: NetworkCandidate, reason: String) {
        // Both capabilities and link properties must have arrived before the candidate can be
        // committed.
        val capabilities = candidate.capabilities ?: return
        val linkProperties = candidate.linkProperties ?: return
        // With a bearer and no pending timeout, the candidate waits. Once dropActiveBearer has
        // armed a timeout, the candidate may take over.
        if (!isEligible(capabilities) || (activeNetwork != null && pendingTimeout == null)) return
        val network = candidate.network
        // Committed before activeNetwork is overwritten, so the transition carries the old handle
        // as previousId.
        val transition = bearerState.commit(network)
        candidates.remove(network)
        activeNetwork = network
        activeCapabilities = capabilities
        activeLinkProperties = linkProperties
        // Cancels the dropped bearer's timeout, so it can't fire after its replacement is in
        // place.
        pendingTimeout?.let { bearerHandler.removeCallbacks(it) }
        pendingTimeout = null
        publishBearer()
        Log.i(TAG, "[bearer] commit session=$sessionId old=${transition.previousId} new=${transition.currentId} notifyCore=${transition.notifyCore} reason=$reason")
        val dns = linkProperties.dnsServers
        // null when the DNS list is the same as last time, so Dart is told about DNS only when it
        // changes.
        val update = bearerUpdate(dns)
        // Dart receives the network handle and the DNS host addresses, in the servers' order.
        val map = linkedMapOf<String, Any>("id" to network.networkHandle, "dns" to dns.map { it.hostAddress })
        // Launched in the session scope, so stop cancels a report that is still running.
        scope.launch { transition.DnsAndNetworkChangeTask(update, map) }
    }

    @JvmStatic
    fun onLinkProperties(network: Network, linkProperties: LinkProperties) {
        // An update for the current bearer refreshes the underlying network. DnsUpdateTask is
        // launched only when the DNS text changed.
        if (network == activeNetwork) {
            activeLinkProperties = linkProperties
            publishBearer()
            bearerUpdate(linkProperties.dnsServers)?.let { scope.launch { DnsUpdateTask(it) } }
            return
        }
        // Updates for networks that are neither active nor a candidate are ignored.
        val candidate = candidates[network] ?: return
        candidate.linkProperties = linkProperties
        considerCandidate(candidate, "link-ready")
    }

    // The bearer stays until the timeout, unless a ready candidate takes over first.
    @JvmStatic
    fun dropActiveBearer(holder: ServiceStateHolder, network: Network, reason: String) {
        // Any earlier timeout is cancelled first, so at most one is pending.
        pendingTimeout?.let { bearerHandler.removeCallbacks(it) }
        val timeout = BearerTask(sessionId, network.networkHandle, reason)
        pendingTimeout = timeout
        bearerHandler.postDelayed(timeout, BEARER_TIMEOUT_MS)
        // Iterates over a copy because considerCandidate removes the committed network from
        // candidates. The first ready candidate clears pendingTimeout, and that stops the others.
        for (candidate in candidates.values.toList()) considerCandidate(candidate, reason)
    }

    @JvmStatic
    fun publishBearer() {
        // Passing null when there is no bearer lets the system fall back to its default network.
        boundService?.setUnderlyingNetworks(activeNetwork?.let { arrayOf(it) })
    }

    // The DNS servers as text when they changed since the last call, else null.
    @JvmStatic
    fun bearerUpdate(dnsServers: List<InetAddress>): String? {
        val text = dnsServers.joinToString(",") { it.hostAddress ?: "" }
        if (text == lastDns) return null
        lastDns = text
        return text
    }

    @JvmStatic
    fun notifyChanged(payload: Any?, method: String) {
        // Does nothing while no plugin is attached.
        channelRef.get()?.invokeMethod(method, payload)
    }

    @JvmStatic
    fun start() {
        // Both are recreated on each start because stop cancels the scope, and a cancelled scope
        // launches nothing.
        bearerHandler = Handler(Looper.getMainLooper())
        scope = MainScope()
        sessionId++
        lastDns = null
        pendingStart = true
        VpnState.runState.value = LifecycleState.START
        startVpnIfNeeded()
    }

    @JvmStatic
    fun stop() {
        // Stops only a running session, so a second stop does nothing.
        if (!isSessionActive(this)) return
        VpnState.runState.value = LifecycleState.STOP
        pendingStart = false
        // Cancels every launched DNS report and the idle job.
        scope.cancel()
        screenOffJob = null
        val app = ObvatraApplication.instance
        // The callback and the receivers are released before the bearer state is cleared, so no
        // event arrives for a stopped session.
        networkCallback?.let { getConnectivityManager()?.unregisterNetworkCallback(it) }
        networkCallback = null
        receivers.forEach { app.unregisterReceiver(it) }
        receivers.clear()
        pendingTimeout?.let { bearerHandler.removeCallbacks(it) }
        pendingTimeout = null
        candidates.clear()
        // Resets the tracked handle, so the next session's first commit reports a change from no
        // bearer.
        bearerState.commit(null)
        activeNetwork = null
        activeCapabilities = null
        activeLinkProperties = null
        boundService?.stopTunnel()
        // Unbinding a connection that isn't bound throws, hence the flag check.
        if (serviceBound) app.unbindService(connection)
        serviceBound = false
        boundService = null
        startContinuation = null
    }

    @JvmStatic
    fun startVpnIfNeeded() {
        if (pendingStart) runStartVpn(this, null)
    }

    // Binds the service and suspends until onServiceBound, then opens the tunnel and listens to
    // the network and the screen. pendingStart stays set while the tunnel can't be opened.
    @JvmStatic
    fun runStartVpn(holder: ServiceStateHolder, completion: ContinuationBase?): Any? {
        // A continuation whose label has the sign bit set is being resumed: the bit is cleared and
        // the same object is reused. Otherwise a new VpnStartContinuation wraps the caller's
        // completion.
        val continuation = if (completion is VpnStartContinuation && completion.label and Int.MIN_VALUE != 0) {
            completion.also { it.label -= Int.MIN_VALUE }
        } else VpnStartContinuation(holder, completion)
        if (continuation.label == 0) {
            continuation.label = 1
            // The continuation is stored before binding so onServiceBound can resume it. Returning
            // COROUTINE_SUSPENDED tells the caller the result comes later.
            if (!serviceBound) {
                startContinuation = continuation
                val app = ObvatraApplication.instance
                app.bindService(Intent(app, VpnTunnelService::class.java), connection, Context.BIND_AUTO_CREATE)
                return SuspendMarker.COROUTINE_SUSPENDED
            }
        } else {
            // On resume, a failure result is rethrown before the tunnel is touched.
            ResultChecks.throwOnFailure(continuation.result)
        }
        // false when no service is bound or establish returned null.
        val established = boundService?.establishTunnel() == true
        Log.i(TAG, "[service] start session=$sessionId established=$established")
        // Registered once per session: stop clears networkCallback, so a retry in the same session
        // doesn't register a second time.
        if (networkCallback == null) {
            val app = ObvatraApplication.instance
            val callback = VpnNetworkCallback()
            // Requests only INTERNET networks. isEligible later rejects VPN networks, including
            // this one.
            val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
            getConnectivityManager()?.registerNetworkCallback(request, callback)
            networkCallback = callback
            val screenOn = ScreenStateReceiver(0)
            app.registerReceiver(screenOn, IntentFilter(Intent.ACTION_SCREEN_ON))
            val screenOnOff = ScreenStateReceiver(1)
            app.registerReceiver(screenOnOff, IntentFilter(Intent.ACTION_SCREEN_ON).apply { addAction(Intent.ACTION_SCREEN_OFF) })
            receivers += listOf(screenOn, screenOnOff)
        }
        // When the tunnel isn't established, pendingStart stays set, so a later startVpnIfNeeded
        // tries again.
        if (established) pendingStart = false
        return UnitValue.INSTANCE
    }

    @JvmStatic
    fun onServiceBound() {
        // Nothing happens unless a start is waiting for the binding.
        val continuation = startContinuation ?: return
        // Cleared before resuming, so a repeated onServiceBound can't resume the same start twice.
        startContinuation = null
        continuation.resumeWith(UnitValue.INSTANCE)
    }

    // A start still waiting for the binding would never be resumed now.
    @JvmStatic
    fun onServiceUnbound() {
        startContinuation = null
        Log.i(TAG, "[service] unbound session=$sessionId")
    }

    // Waits one refresh interval, then until the session runs.
    suspend fun awaitReady() {
        // Called by the idle job: it waits one interval, then suspends while the session is
        // stopped.
        delay(REFRESH_INTERVAL_MS)
        VpnState.runState.first { it == LifecycleState.START }
    }
}
