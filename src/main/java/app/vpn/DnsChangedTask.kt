/*
 * A suspending entry point that passes a DNS server string to DnsChangedCoroutine and returns its
 * result.
 */
package app.vpn

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends the caller until DnsChangedCoroutine finishes on Dispatchers.Main.
 */
suspend fun DnsChangedTask(dnsServers: String) = withContext(Dispatchers.Main) {
    DnsChangedCoroutine(dnsServers, null).invoke(this, null)
}
