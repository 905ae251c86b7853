/*
 * Serves Dart's icon and fetch calls. Package icons are encoded to PNG once and kept in iconMap by
 * package name. The app icon and the default icon are written as PNG files into the cache
 * directory, and their paths are returned. fetch performs a capped HTTP GET over
 * ServiceStateHolder's active bearer.
 */
package app.vpn

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import app.obvatra.ObvatraApplication
import common.encodeDrawable
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Icons of installed packages (encoded, cached by name), icon files for Dart, and the bypass fetch.
 */
class IconRepository(@JvmField val channel: MethodChannel) {
    @JvmField val iconMap: MutableMap<String, Any?> = HashMap()

    // The encoded icon of an installed package; null when it isn't installed.
    fun getPackage(name: String): Any? {
        // A cache hit returns the stored bytes without asking PackageManager again.
        iconMap[name]?.let { return it }
        val icon = try {
            ObvatraApplication.instance.packageManager.getApplicationIcon(name)
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package is not cached, so each later lookup for that name queries
            // PackageManager again.
            return null
        }
        // The encoded bytes are stored only after encoding succeeds.
        return icon.encodeDrawable().also { iconMap[name] = it }
    }

    // The path of the app's own icon written as a PNG file.
    fun provideFileIcon(): String {
        val app = ObvatraApplication.instance
        return writeIcon("app_icon.png", app.applicationInfo.loadIcon(app.packageManager))
    }

    // The path of the default activity icon written as a PNG file.
    fun provideFileDefault(): String =
        writeIcon("default_icon.png", ObvatraApplication.instance.packageManager.defaultActivityIcon)

    private fun writeIcon(name: String, icon: Drawable): String {
        // Files live in cacheDir under a fixed name, so each call overwrites the previous file.
        val file = File(ObvatraApplication.instance.cacheDir, name)
        file.writeBytes(icon.encodeDrawable())
        return file.absolutePath
    }

    // HTTP GET through the active bearer when there is one; at most maxBytes of the body are read.
    fun fetch(url: String, headers: Map<*, *>?, maxBytes: Long): HashMap<String, Any> {
        val target = URL(url)
        // Network.openConnection binds the socket to that network, so traffic goes through the
        // bearer rather than the tunnel. When no bearer is known, the default route is used.
        val connection = (ServiceStateHolder.activeNetwork?.openConnection(target) ?: target.openConnection()) as HttpURLConnection
        try {
            headers?.forEach { (name, value) -> connection.setRequestProperty(name.toString(), value.toString()) }
            val status = connection.responseCode
            // HttpURLConnection's inputStream throws for 4xx and 5xx statuses, so the error body
            // is read from errorStream. That stream can be null, which gives an empty body.
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            // readNBytes takes an Int, so the cap is clamped: maxBytes 5_000_000_000 reads at most
            // Int.MAX_VALUE bytes. A negative maxBytes makes readNBytes throw
            // IllegalArgumentException.
            val body = stream?.use { it.readNBytes(minOf(maxBytes, Int.MAX_VALUE.toLong()).toInt()) } ?: ByteArray(0)
            return hashMapOf("status" to status, "body" to body)
        } finally {
            // Runs whether the request succeeded or threw, so the connection is always released.
            connection.disconnect()
        }
    }
}
