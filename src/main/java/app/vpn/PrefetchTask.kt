package app.vpn

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends the caller until DnsUpdateCoroutine finishes on Dispatchers.Main.
 */
suspend fun PrefetchTask(path: String) = withContext(Dispatchers.Main) {
    DnsUpdateCoroutine(path, null).invoke(this, null)
}
