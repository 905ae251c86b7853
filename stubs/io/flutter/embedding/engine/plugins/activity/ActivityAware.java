// Stand-in for Flutter's engine (no registry serves it): a plugin that wants the host activity.
package io.flutter.embedding.engine.plugins.activity;

/**
 * Lacks Flutter's config-change detach and reattach callbacks.
 */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
