/*
 * Robolectric test that builds and sets up an Activity, attaches a FakeDart subclass to it and
 * sends Dart's getState call, printing the value of the reply; every call the plugin sends toward
 * Dart is printed before it goes on to FakeDart's own send.
 */
package example;

import android.app.Activity;

import app.vpn.FakeDart;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part, since no registry serves Flutter's engine: loads the plugin into the stand-in
 * engine and an activity, sends Dart's calls and prints each reply and each call the plugin makes.
 * Start: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FakeDart dart = new FakeDart() {
            @Override
            public void send(String channel, MethodCall call, io.flutter.plugin.common.MethodChannel.Result reply) {
                System.out.println("plugin -> Dart: " + call.method + " " + call.arguments);
                // Without this, FakeDart's own handling of the call would be skipped.
                super.send(channel, call, reply);
            }
        }.attach(activity);
        System.out.println("getState -> " + dart.call("getState", null).value);
    }
}
