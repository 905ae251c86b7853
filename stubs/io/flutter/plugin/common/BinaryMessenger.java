// Stand-in for Flutter's engine (no registry serves it): the link to the Dart side. There is no
// message codec: calls and replies pass as Java objects.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    // Sends a call from the plugin to Dart; reply may be null when no answer is wanted.
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    // Sets the handler that receives Dart's calls on the channel; null removes it.
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
