/*
 * Runs fetch with a required url and maxBytes, capturing any thrown error, then passes either the
 * value or the exception to ResultDeliverTask.
 */
package app.vpn

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun IconRepository.UrlFetchTask(
    url: String?,
    maxBytes: Long?,
    headers: Map<*, *>?,
    result: MethodChannel.Result,
) {
    val outcome = runCatching {
        val input = url ?: throw IllegalArgumentException("url is required")
        val length = maxBytes ?: throw IllegalArgumentException("maxBytes is required")
        fetch(input, headers, length)
    }
    // Flutter expects MethodChannel.Result replies on the main platform thread.
    withContext(Dispatchers.Main) {
        ResultDeliverTask(outcome.getOrElse { it }, result, null).invoke(this, null)
    }
}
