/*
 * Sends a "status" call through the stored channel; yields null when none is stored.
 */
package app.vpn

import app.obvatra.delay.TimedInvokeTask

suspend fun StatusQueryTask(): Any? =
    ServiceStateHolder.channelRef.get()?.TimedInvokeTask("status", null)
