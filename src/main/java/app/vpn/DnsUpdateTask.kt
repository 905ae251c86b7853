/*
 * A suspending entry point that passes a DNS server string to DnsUpdateCoroutine and returns its
 * result.
 */
package app.vpn

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends the caller until DnsUpdateCoroutine finishes on Dispatchers.Main.
 */
suspend fun DnsUpdateTask(dnsServers: String) = withContext(Dispatchers.Main) {
    DnsUpdateCoroutine(dnsServers, null).invoke(this, null)
}
