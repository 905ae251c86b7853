/*
 * Sends url as a "getText" call on the repository's channel through TimedInvokeTask.
 */
package app.vpn

import app.obvatra.delay.TimedInvokeTask

suspend fun IconRepository.TextFetchTask(url: String): Any? =
    channel.TimedInvokeTask("getText", url)
