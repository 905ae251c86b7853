/*
 * Renders a Drawable into an ARGB bitmap and encodes it as PNG bytes for Dart.
 */
package common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import java.io.ByteArrayOutputStream

// PNG bytes of the drawable drawn at its intrinsic size, at least 1x1.
fun Drawable.encodeDrawable(): ByteArray {
    // A drawable without an intrinsic size reports -1, which createBitmap would reject.
    val bitmap = Bitmap.createBitmap(intrinsicWidth.coerceAtLeast(1), intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Without bounds, the drawable would draw nothing onto the canvas.
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)
    val out = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
    return out.toByteArray()
}
