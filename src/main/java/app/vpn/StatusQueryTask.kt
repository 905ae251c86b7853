package app.vpn

import common.callChannel

/**
 * Returns null without any call when no channel is held.
 */
suspend fun StatusQueryTask(): Any? =
    ServiceStateHolder.channelRef.get()?.callChannel("status", null)
