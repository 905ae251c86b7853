package app.vpn

import android.os.PowerManager
import app.obvatra.ObvatraApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Keeps refreshing the service state while the scope is active and the screen stays on.
suspend fun CoroutineScope.IdleWakeTask() {
    if (coroutineContext[Job]?.isActive == false) return
    ServiceStateHolder.awaitReady()
    while (true) {
        // Returns only when the screen is off; a null PowerManager keeps looping.
        if (ObvatraApplication.instance.getSystemService(PowerManager::class.java)?.isInteractive == false) return
        refreshStatus()
        // Exits once this scope's job is cancelled.
        if (coroutineContext[Job]?.isActive == false) return
        ServiceStateHolder.awaitReady()
    }
}
