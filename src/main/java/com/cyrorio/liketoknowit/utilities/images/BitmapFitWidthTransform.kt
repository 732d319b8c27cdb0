/*
 * Glide transformation that scales a bitmap uniformly so its width matches the requested width,
 * ignoring the requested height. It draws the source into a pooled bitmap through a scale matrix
 * and adds a fixed ID to Glide's disk cache key.
 */
package com.cyrorio.liketoknowit.utilities.images

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.cyrorio.liketoknowit.utilities.DataUtilities

import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * Scales a bitmap to the requested width, keeping its aspect ratio.
 */
class BitmapFitWidthTransform : BitmapTransformation() {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height

        // When the widths already match, the input is returned as is and no pooled bitmap is
        // taken.
        if (width == outWidth) {
            return toTransform
        }

        // For a 400x300 source and an outWidth of 800, scale is 2.0 and scaledHeight is 600, so a
        // result of 800x600 is requested from the pool.
        val scale: Float = outWidth.toFloat() / width
        val scaledHeight = DataUtilities.toInt(height * scale)
        val m = Matrix()
        m.setScale(scale, scale)
        val result = pool.get(outWidth, scaledHeight, getSafeConfig(toTransform))
        // Copies the source's alpha setting onto the result before drawing.
        TransformationUtils.setAlpha(toTransform, result)

        val canvas = Canvas(result!!)
        val paint = Paint(Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG)
        canvas.drawBitmap(toTransform, m, paint)

        return result
    }

    companion object {
        private fun getSafeConfig(toTransform: Bitmap): Bitmap.Config {
            // Falls back to ARGB_8888 when the source reports no config.
            return toTransform.config ?: Bitmap.Config.ARGB_8888
        }
    }

    private val ID: String = "RsCenterCrop.com.android.cyrorio.widget"
    private val ID_BYTES: ByteArray = ID.toByteArray(Charset.forName("UTF-8"))
    /**
     * Only the constant ID bytes go into the key, so every instance gives the same cache key.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }
}
