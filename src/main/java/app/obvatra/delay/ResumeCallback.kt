/*
 * Turns one Flutter MethodChannel reply into the outcome of a suspended coroutine: it is passed as
 * the Result of a channel call, and whichever of its three callbacks fires resumes the waiting
 * continuation exactly once.
 */
package app.obvatra.delay

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes the waiting call with Dart's reply; an error or a missing handler resumes it with an exception.
 */
class ResumeCallback(private val continuation: CancellableContinuation<Any?>) : MethodChannel.Result {
    /**
     * If the waiting call was already cancelled, for example by the time limit in TimedInvokeTask,
     * CancellableContinuation ignores this resume.
     */
    override fun success(result: Any?) = continuation.resume(result)

    /**
     * Example: error("E1", null, details) resumes with IllegalStateException("E1: null"), and the
     * details are dropped.
     */
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
        continuation.resumeWithException(IllegalStateException("$errorCode: $errorMessage"))

    override fun notImplemented() =
        continuation.resumeWithException(UnsupportedOperationException("not implemented by Dart"))
}
