/*
 * Replies to a pending Dart call with the file path of the app's own icon.
 */
package app.vpn

import io.flutter.plugin.common.MethodChannel

/**
 * Answers with provideFileIcon's value; a Result may be answered once.
 */
suspend fun IconRepository.FileIconTask(pendingResult: MethodChannel.Result) {
    pendingResult.success(provideFileIcon())
}
