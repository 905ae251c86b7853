package app.vpn

import common.callChannel

/**
 * Passes the url as the only argument of "getText".
 */
suspend fun IconRepository.TextFetchTask(url: String): Any? =
    channel.callChannel("getText", url)
