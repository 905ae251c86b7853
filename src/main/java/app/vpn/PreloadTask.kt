package app.vpn

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends the caller until DnsChangedCoroutine finishes on Dispatchers.Main.
 */
suspend fun PreloadTask(path: String) = withContext(Dispatchers.Main) {
    DnsChangedCoroutine(path, null).invoke(this, null)
}
