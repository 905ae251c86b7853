/*
 * Tests the VPN session lifecycle through FakeDart calls and system callbacks. It covers start
 * with consent, refused consent, start and stop without consent, a runtime permission request, the
 * screen receivers and a rejected binder. Setup clears the static consent flag and attaches
 * FakeDart to a fresh activity. It also registers a real VpnTunnelService with the bindService
 * shadow, so a bind reaches it. Each test ends with a stop.
 */
package app.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Looper;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

import state.VpnState;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private Application app;
    private Activity activity;
    private FakeDart dart;
    private VpnTunnelService service;

    @Before
    public void attach() {
        app = RuntimeEnvironment.getApplication();
        // The flag is static, so it is reset here to keep one test's consent from reaching the
        // next.
        VpnState.permissionGranted = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dart = new FakeDart().attach(activity);
        // The system's part of bindService: the service's own binder reaches the connection.
        service = Robolectric.setupService(VpnTunnelService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(app, VpnTunnelService.class), service.onBind(new Intent()));
    }

    @After
    public void stopSession() {
        dart.call("stop", null);
    }

    private Map<?, ?> state() {
        // getState answers a map holding runState, vpnPermission and permission.
        return (Map<?, ?>) dart.call("getState", null).value;
    }

    /**
     * Counts the network callbacks registered with ConnectivityManager; a running session holds
     * one.
     */
    private int networkCallbacks() {
        return shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size();
    }

    /**
     * Counts the registered ScreenStateReceiver instances; a started session holds two.
     */
    private long screenReceivers() {
        return shadowOf(app).getRegisteredReceivers().stream()
            .filter(wrapper -> wrapper.broadcastReceiver instanceof ScreenStateReceiver).count();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // sendBroadcast only queues delivery, and idling the main looper runs the receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startWaitsForConsentThenBindsAndListens() {
        // With the default prepare result consent is needed, so start launches an activity for
        // result with the plugin's activityRequestCode, and the run state stays STOP.
        dart.call("start", null);
        assertEquals(dart.plugin.activityRequestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals("STOP", state().get("runState"));

        // RESULT_OK with that code, followed by idling, lets the waiting start go on to bind and
        // listen.
        dart.activityBinding.onActivityResult(dart.plugin.activityRequestCode, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ServiceStateHolder.serviceBound);
        assertEquals(service, ServiceStateHolder.boundService);
        assertEquals(1, networkCallbacks());
        assertEquals(2, screenReceivers());
        Map<?, ?> state = state();
        assertEquals("START", state.get("runState"));
        // vpnPermission turns true once consent is given.
        assertEquals(true, state.get("vpnPermission"));
        // No system VPN under Robolectric: the tunnel isn't open, so the start stays pending.
        assertTrue(ServiceStateHolder.pendingStart);
    }

    @Test
    public void refusedConsentDropsTheStart() {
        dart.call("start", null);
        // RESULT_CANCELED discards the waiting action; nothing binds, and both run state and
        // consent stay off.
        dart.activityBinding.onActivityResult(dart.plugin.activityRequestCode, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dart.plugin.pendingActions.isEmpty());
        assertFalse(ServiceStateHolder.serviceBound);
        assertEquals("STOP", state().get("runState"));
        assertEquals(false, state().get("vpnPermission"));
    }

    @Test
    public void startWithoutConsentNeededThenStop() {
        // A null prepare result means no consent activity, so start completes after idling.
        ShadowVpnService.setPrepareResult(null);
        dart.call("start", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("START", state().get("runState"));
        assertEquals(true, state().get("vpnPermission"));
        assertTrue(ServiceStateHolder.serviceBound);

        // Stop unregisters the network callback and both receivers and unbinds, leaving one
        // unbound connection on the shadow.
        dart.call("stop", null);
        assertEquals("STOP", state().get("runState"));
        assertEquals(0, networkCallbacks());
        assertEquals(0, screenReceivers());
        assertFalse(ServiceStateHolder.serviceBound);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void requestPermissionThenGetState() {
        // Asks the activity for the camera permission with permissionRequestCode; until a result
        // arrives, permission reads false.
        dart.call("requestPermission", Collections.singletonMap("permission", "android.permission.CAMERA"));
        assertEquals(dart.plugin.permissionRequestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(false, state().get("permission"));

        String[] camera = {"android.permission.CAMERA"};
        // -1 is PERMISSION_DENIED: the plugin handles the result, returning true, and permission
        // stays false.
        assertTrue(dart.activityBinding.onRequestPermissionsResult(dart.plugin.permissionRequestCode, camera, new int[] {-1}));
        assertEquals(false, state().get("permission"));
        // Another plugin's request is not handled here.
        assertFalse(dart.activityBinding.onRequestPermissionsResult(1, camera, new int[] {0}));
        assertEquals(false, state().get("permission"));

        // 0 is PERMISSION_GRANTED; with the plugin's own code, permission turns true.
        dart.activityBinding.onRequestPermissionsResult(dart.plugin.permissionRequestCode, camera, new int[] {0});
        assertEquals(true, state().get("permission"));
    }

    @Test
    public void screenOnRefreshesStatusAndScreenOffCancels() {
        ShadowVpnService.setPrepareResult(null);
        // Answering status gives the plugin's status calls a reply.
        dart.answers.put("status", "connected");
        dart.call("start", null);
        shadowOf(Looper.getMainLooper()).idle();

        broadcast(Intent.ACTION_SCREEN_ON);
        // Screen on starts screenOffJob.
        assertTrue(ServiceStateHolder.screenOffJob.isActive());
        // Over 31 seconds of looper time, Dart receives exactly one status call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(1, dart.received("status").size());

        // Kept before screen off, because screen off clears the field.
        kotlinx.coroutines.Job job = ServiceStateHolder.screenOffJob;
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Screen off cancels the job and sets the field to null.
        assertNull(ServiceStateHolder.screenOffJob);
        assertTrue(job.isCancelled());
    }

    @Test
    public void screenOnRetriesAPendingStart() {
        ShadowVpnService.setPrepareResult(null);
        dart.call("start", null);
        // This start stays pending, as in the consent test.
        shadowOf(Looper.getMainLooper()).idle();
        // Screen on retries the pending start.
        broadcast(Intent.ACTION_SCREEN_ON);

        long starts = ShadowLog.getLogsForTag("VpnPlugin").stream()
            .filter(log -> log.msg.startsWith("[service] start session=" + ServiceStateHolder.sessionId)).count();
        // Two start log lines for the same session id: the first start and the retry.
        assertEquals(2, starts);
        // The retry does not register a second network callback.
        assertEquals(1, networkCallbacks());
    }

    @Test
    public void unknownBinderIsRejected() {
        // A plain Binder is not the service's own binder, so onServiceConnected throws.
        assertThrows(Exception.class, () -> new VpnServiceConnection().onServiceConnected(
            new ComponentName(app, VpnTunnelService.class), new Binder()));
        // The connection marks itself bound before it checks the binder; later tests start unbound.
        ServiceStateHolder.serviceBound = false;
    }
}
