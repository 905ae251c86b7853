package app.vpn

import app.obvatra.delay.DelayedInvokeTask

/**
 * Returns null without any call when no channel is held.
 */
suspend fun StatusQueryTask(): Any? =
    ServiceStateHolder.channelRef.get()?.DelayedInvokeTask("status", null)
