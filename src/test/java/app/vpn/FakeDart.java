/*
 * Acts as the messenger in both directions between a test and the plugin. attach hands it to the
 * plugin as the engine binding, and setMessageHandler stores each handler the plugin registers.
 * call then invokes the "app.vpn" handler and spins the main looper until the reply is set. Calls
 * the plugin makes arrive at send, where they are recorded and answered if answers holds the
 * method. attach must run before call.
 */
package app.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The Dart side of the stand-in engine: loads the plugin as Flutter does, calls it, and records and
 * answers the calls the plugin makes. A method with no entry in answers is never answered.
 */
public class FakeDart implements BinaryMessenger {
    /**
     * Every outgoing call in arrival order, across all channels.
     */
    public final List<MethodCall> received = new ArrayList<>();
    /**
     * Looked up with containsKey, so a key mapped to null answers null, while a missing key leaves
     * the call unanswered.
     */
    public final Map<String, Object> answers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final VpnController plugin = new VpnController();
    /**
     * Kept so tests can deliver activity and permission results to the plugin.
     */
    public ActivityPluginBinding activityBinding;

    public FakeDart attach(Activity activity) {
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), this));
        activityBinding = new ActivityPluginBinding(activity);
        plugin.onAttachedToActivity(activityBinding);
        return this;
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        received.add(call);
        // Calls sent without a reply object are only recorded.
        if (reply != null && answers.containsKey(call.method)) {
            reply.success(answers.get(call.method));
        }
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * Collects the arguments of matching calls in order: two dnsChanged calls give a two-item
     * list, and none gives an empty list.
     */
    public List<Object> received(String method) {
        List<Object> payloads = new ArrayList<>();
        for (MethodCall call : received) {
            if (call.method.equals(method)) {
                payloads.add(call.arguments);
            }
        }
        return payloads;
    }

    // Calls the plugin and waits (looping the main thread) for its answer.
    public Reply call(String method, Object arguments) {
        Reply reply = new Reply();
        // Without attach no handler is stored, so get returns null and this throws
        // NullPointerException.
        handlers.get("app.vpn").onMethodCall(new MethodCall(method, arguments), reply);
        // A 20-second wall-clock limit; yield gives background threads a chance to finish work
        // that answers the reply.
        long deadline = System.currentTimeMillis() + 20000;
        while (!reply.answered && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        if (!reply.answered) {
            throw new AssertionError("no answer to " + method);
        }
        return reply;
    }

    /**
     * Each of the three outcomes sets answered, which ends the wait in call.
     */
    public static final class Reply implements MethodChannel.Result {
        public boolean answered;
        public Object value;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void notImplemented() {
            // notImplemented is recorded as the error code "notImplemented", with no message.
            answered = true;
            errorCode = "notImplemented";
        }
    }
}
