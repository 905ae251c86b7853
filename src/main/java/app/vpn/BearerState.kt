/*
 * Keeps the network handle of the current bearer. commit compares the new handle with it, reports
 * the transition, then stores the new handle.
 */
package app.vpn

import android.net.Network

/**
 * Remembers which network is the bearer and describes each switch.
 */
class BearerState {
    private var currentId: Long? = null

    fun commit(network: Network?): BearerTransition {
        val id = network?.networkHandle
        val changed = id != currentId
        return BearerTransition(currentId, id, changed, changed && id != null).also { currentId = id }
    }
}
