/*
 * Asks Dart for the status through StatusQueryTask and logs the reply.
 */
package app.vpn

import android.util.Log

// Refreshes the service state from Dart's "status" answer.
suspend fun refreshStatus() {
    Log.d("VpnPlugin", "[wake] status=" + StatusQueryTask())
}
