/*
 * Replies to a pending Dart call with the file path of the default activity icon.
 */
package app.vpn

import io.flutter.plugin.common.MethodChannel

/**
 * Like FileIconTask, but answers with provideFileDefault's value.
 */
suspend fun IconRepository.DefaultFileIconTask(pendingResult: MethodChannel.Result) {
    pendingResult.success(provideFileDefault())
}
