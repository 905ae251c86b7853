// Stand-in for Flutter's engine (no registry serves it): a call on a method channel.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    // The value of one argument when the arguments are a map; null otherwise.
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Flutter's MethodCall throws ClassCastException for non-null, non-map arguments.
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
