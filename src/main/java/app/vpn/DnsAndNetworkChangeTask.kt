/*
 * Runs DnsAndNetworkChangeCoroutine on the main dispatcher with this transition, the DNS servers
 * and map, returning its invoke result.
 */
package app.vpn

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BearerTransition.DnsAndNetworkChangeTask(dnsServers: String?, map: Map<*, *>) =
    withContext(Dispatchers.Main) { DnsAndNetworkChangeCoroutine(dnsServers, this@DnsAndNetworkChangeTask, map, null).invoke(this, null) }
