package app.vpn

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun IconRepository.UrlFetchTask(
    subscriberId: String?,
    inputStream: Long?,
    flutterInterface: Map<*, *>?,
    encodedInput: MethodChannel.Result,
) {
    // Missing arguments and fetch errors become a failed Result instead of throwing.
    val result = runCatching {
        val input = subscriberId ?: throw IllegalArgumentException("url is required")
        val length = inputStream ?: throw IllegalArgumentException("maxBytes is required")
        fetch(input, flutterInterface, length)
    }
    // The outcome is handed over on the main thread.
    withContext(Dispatchers.Main) {
        ResultDeliverTask(result.getOrElse { it }, encodedInput, null).invoke(this, null)
    }
}
