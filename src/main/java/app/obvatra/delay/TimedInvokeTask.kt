/*
 * Runs ChannelInvokeTask under a time limit, so an unanswered Dart call can't keep its caller
 * suspended.
 */
package app.obvatra.delay

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.withTimeout

suspend fun MethodChannel.TimedInvokeTask(method: String, payload: Any?): Any? {
    // Gives up after 5000 ms with TimeoutCancellationException if no reply arrives.
    return withTimeout(5000) {
        ChannelInvokeTask(method, payload)
    }
}
