package app.vpn

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Switches to Dispatchers.Main, then returns to the caller's context afterwards.
 */
suspend fun BearerTransition.MapRefreshTask(path: String?, map: Map<*, *>) =
    withContext(Dispatchers.Main) { DnsAndNetworkChangeCoroutine(path, this@MapRefreshTask, map, null).invoke(this, null) }
