/*
 * Suspends the caller during a Flutter MethodChannel invocation, handing its continuation to
 * ResumeCallback as the reply handler.
 */
package app.obvatra.delay

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun MethodChannel.ChannelInvokeTask(method: String, payload: Any?): Any? {
    return suspendCancellableCoroutine { continuation ->
        invokeMethod(method, payload, ResumeCallback(continuation))
    }
}
