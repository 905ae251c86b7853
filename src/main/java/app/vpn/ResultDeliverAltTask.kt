package app.vpn

import io.flutter.plugin.common.MethodChannel

/**
 * Like ResultDeliverTask, but answers with provideFileDefault's value.
 */
suspend fun IconRepository.ResultDeliverAltTask(pendingResult: MethodChannel.Result) {
    pendingResult.success(provideFileDefault())
}
