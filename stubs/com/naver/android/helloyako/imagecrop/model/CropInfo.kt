// Stand-in for the naver ImageCropView library's CropInfo (com.naver.android.helloyako.imagecrop):
// the crop frame as fractions of the image, so it crops any copy of the shown image.
package com.naver.android.helloyako.imagecrop.model

import android.graphics.Bitmap
import kotlin.math.roundToInt

class CropInfo(val left: Float, val top: Float, val width: Float, val height: Float) {

    /** Cuts the frame out of [bitmap], which is the image that was shown (at any size). */
    fun getCroppedImage(bitmap: Bitmap): Bitmap? {
        if (bitmap.width == 0 || bitmap.height == 0) return null
        val x = (left * bitmap.width).roundToInt().coerceIn(0, bitmap.width - 1)
        val y = (top * bitmap.height).roundToInt().coerceIn(0, bitmap.height - 1)
        val w = (width * bitmap.width).roundToInt().coerceIn(1, bitmap.width - x)
        val h = (height * bitmap.height).roundToInt().coerceIn(1, bitmap.height - y)
        return Bitmap.createBitmap(bitmap, x, y, w, h)
    }
}
