package app.vpn

import app.obvatra.delay.DelayedInvokeTask

/**
 * Passes the url as the only argument of "getText".
 */
suspend fun IconRepository.TextFetchTask(url: String): Any? =
    channel.DelayedInvokeTask("getText", url)
