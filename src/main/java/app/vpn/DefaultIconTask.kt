/*
 * Answers a Flutter icon request with getPackage's result for packageName, or else a cached
 * default activity icon; a missing packageName answers null.
 */
package app.vpn

import app.obvatra.ObvatraApplication
import common.encodeDrawable
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

suspend fun IconRepository.DefaultIconTask(call: MethodCall, pendingResult: MethodChannel.Result) {
    val packageName = call.argument<String>("packageName")
        ?: return pendingResult.success(null)
    getPackage(packageName)?.let {
        return pendingResult.success(it)
    }
    // A null encoding leaves this check true, so later calls try again.
    if (iconMap["default"] == null) {
        val packageManager = ObvatraApplication.instance.packageManager
        iconMap["default"] = packageManager?.defaultActivityIcon?.encodeDrawable()
    }
    pendingResult.success(iconMap["default"])
}
