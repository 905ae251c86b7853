/*
 * Tests how the session picks its bearer network by calling the registered
 * ConnectivityManager.NetworkCallback directly and advancing the main looper's clock. Each test
 * starts a session that needs no consent and reads the callback that session registered. It
 * announces networks with chosen capabilities and DNS links, then checks activeNetwork and
 * candidates in ServiceStateHolder, and the dnsChanged and networkChanged calls FakeDart recorded.
 * A lost bearer with no replacement is kept for more than a second before it is cleared.
 */
package app.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Drives the network callback the session registers, as the system calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class BearerTest {
    private ConnectivityManager connectivity;
    private ConnectivityManager.NetworkCallback callback;
    private FakeDart dart;

    @Before
    public void startSession() {
        Application app = RuntimeEnvironment.getApplication();
        connectivity = app.getSystemService(ConnectivityManager.class);
        // The service is created and handed to the bindService shadow before start, so the start's
        // bind reaches this instance.
        VpnTunnelService service = Robolectric.setupService(VpnTunnelService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(app, VpnTunnelService.class), service.onBind(new Intent()));
        // A null prepare result means no consent activity is needed, so start goes on without an
        // activity result.
        ShadowVpnService.setPrepareResult(null);
        dart = new FakeDart().attach(Robolectric.buildActivity(Activity.class).setup().get());
        dart.call("start", null);
        // Runs the posted main-thread work, so the start has registered its network callback
        // before it is read below.
        idleFor(0);
        // A started session registers one callback, as SessionTest counts, so the first one is the
        // session's.
        callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
    }

    @After
    public void stopSession() {
        dart.call("stop", null);
    }

    private static void idleFor(long millis) {
        // Moves the looper clock forward and runs every task that is due by then; zero runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static NetworkCapabilities capabilities(int... capabilities) {
        NetworkCapabilities result = ShadowNetworkCapabilities.newInstance();
        for (int capability : capabilities) {
            shadowOf(result).addCapability(capability);
        }
        return result;
    }

    private static NetworkCapabilities eligible() {
        // Internet plus not-VPN is what these tests treat as eligible; not-VPN alone is shown not
        // to be.
        return capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
    }

    private static LinkProperties dns(String address) throws Exception {
        LinkProperties properties = new LinkProperties();
        properties.addDnsServer(InetAddress.getByName(address));
        return properties;
    }

    // The system announces a network, its capabilities, and (for the readiness poll) its links.
    private Network announce(int id, NetworkCapabilities capabilities, String dnsServer) throws Exception {
        Network network = ShadowNetwork.newInstance(id);
        // onAvailable starts the readiness poll, which finds these links on the connectivity
        // shadow, so they must be in place first.
        shadowOf(connectivity).setLinkProperties(network, dns(dnsServer));
        callback.onAvailable(network);
        callback.onCapabilitiesChanged(network, capabilities);
        // 150 ms is enough for a ready, eligible network to be chosen, as the first test checks
        // right after.
        idleFor(150);
        return network;
    }

    @Test
    public void readyNetworkBecomesTheBearerAndDartIsTold() throws Exception {
        // The first ready, eligible network becomes the bearer, and Dart is told its DNS and gets
        // a network change carrying the handle and the DNS list.
        Network network = announce(101, eligible(), "127.0.0.53");
        assertEquals(network, ServiceStateHolder.activeNetwork);
        assertEquals(List.of("127.0.0.53"), dart.received("dnsChanged"));
        Map<?, ?> change = (Map<?, ?>) dart.received("networkChanged").get(0);
        assertEquals(network.getNetworkHandle(), change.get("id"));
        assertEquals(List.of("127.0.0.53"), change.get("dns"));
    }

    @Test
    public void ineligibleNetworkNeverBecomesTheBearer() throws Exception {
        Network network = announce(102, capabilities(NetworkCapabilities.NET_CAPABILITY_NOT_VPN), "127.0.0.53");
        // Two more seconds rule out a late poll promoting it, since it lacks
        // NET_CAPABILITY_INTERNET.
        idleFor(2000);
        assertNull(ServiceStateHolder.activeNetwork);
        assertTrue(dart.received("networkChanged").isEmpty());
        // An ineligible network is not even kept as a candidate.
        assertTrue(!ServiceStateHolder.candidates.containsKey(network));
    }

    @Test
    public void lostBearerSwitchesToAReadyCandidateAtOnce() throws Exception {
        Network first = announce(103, eligible(), "127.0.0.53");
        // The second ready network stays a candidate while the first remains the bearer.
        Network second = announce(104, eligible(), "127.0.0.54");
        assertEquals(first, ServiceStateHolder.activeNetwork);

        callback.onLost(first);
        // idleFor(0) shows the switch needs no timer: a ready candidate takes over at once.
        idleFor(0);
        assertEquals(second, ServiceStateHolder.activeNetwork);
        assertEquals(second.getNetworkHandle(), ((Map<?, ?>) dart.received("networkChanged").get(1)).get("id"));
        assertEquals(Arrays.asList("127.0.0.53", "127.0.0.54"), dart.received("dnsChanged"));
    }

    @Test
    public void lostBearerWithNoCandidateIsClearedAfterTheTimeout() throws Exception {
        Network network = announce(105, eligible(), "127.0.0.53");
        // With no candidate, the loss starts a timer instead of clearing the bearer.
        callback.onLost(network);
        idleFor(1000);
        // One second in, the lost network is still the bearer; by four seconds in total it is
        // cleared.
        assertEquals(network, ServiceStateHolder.activeNetwork);
        idleFor(3000);
        assertNull(ServiceStateHolder.activeNetwork);
        // Clearing the bearer announces an empty string as the DNS.
        assertEquals(Arrays.asList("127.0.0.53", ""), dart.received("dnsChanged"));
    }

    @Test
    public void dnsChangeOnTheBearerIsAnnounced() throws Exception {
        Network network = announce(106, eligible(), "127.0.0.53");
        // A DNS change on the current bearer sends dnsChanged only; networkChanged stays at one
        // call.
        callback.onLinkPropertiesChanged(network, dns("127.0.0.54"));
        idleFor(0);
        assertEquals(Arrays.asList("127.0.0.53", "127.0.0.54"), dart.received("dnsChanged"));
        assertEquals(1, dart.received("networkChanged").size());
    }

    @Test
    public void timeoutFromAnEarlierSessionIsIgnored() throws Exception {
        Network network = announce(107, eligible(), "127.0.0.53");
        // Run directly with the previous session's id, the task leaves the current bearer in
        // place.
        new BearerTask(ServiceStateHolder.sessionId - 1, network.getNetworkHandle(), "lost").run();
        assertEquals(network, ServiceStateHolder.activeNetwork);
    }

    @Test
    public void readinessPollGivesUpAfterTenAttempts() {
        // No capabilities or link properties are set, so every readiness check on this network
        // fails.
        Network network = ShadowNetwork.newInstance(108);
        // onAvailable alone makes it a candidate and starts the readiness poll.
        callback.onAvailable(network);
        idleFor(5000);
        // After five seconds the count stands at ten, the number at which the poll stops.
        assertEquals(10, ServiceStateHolder.candidates.get(network).readinessAttempts);
    }
}
