package com.cyrorio.liketoknowit.compose.creatorchat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.cyrorio.liketoknowit.publisher_flow.media.BoundedBitmapDecoder
import com.cyrorio.liketoknowit.publisher_flow.media.MediaStoreUtilities
import com.fullstory.FS
import java.io.ByteArrayOutputStream

internal object CommunityChatImagePrep {
    /** Longest edge allowed for upload. */
    private const val MAX_SIDE = 4096
    private const val JPEG_QUALITY = 90

    fun uriToJpegBytes(
        context: Context,
        uri: Uri
    ): ByteArray? {
        // Returns null when the stream cannot be opened or the bytes are not a decodable image.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        // Decodes at the smallest power-of-two reduction that fits MAX_SIDE, so a large photo is never held at full size.
        val sample = BoundedBitmapDecoder.calculateInSampleSize(bounds.outWidth, bounds.outHeight, MAX_SIDE)
        val decoded = context.contentResolver.openInputStream(uri)?.use { stream ->
            BitmapFactory.decodeStream(stream, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: return null
        // The photo is turned upright as its EXIF orientation says, since the JPEG written below
        // carries no EXIF; the unturned decode is recycled when turning made a copy.
        val source = MediaStoreUtilities.rotateImage(MediaStoreUtilities.checkForRotation(uri.toString(), context), decoded)!!
        if (source != decoded) {
            FS.bitmap_recycle(decoded)
        }
        val scaled = scaleDownIfNeeded(source, MAX_SIDE)
        // The source is recycled only when scaling made a copy; when it was returned unchanged, it
        // is recycled once below as `scaled`.
        if (scaled != source) {
            FS.bitmap_recycle(source)
        }
        return ByteArrayOutputStream().use { bos ->
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bos)) {
                FS.bitmap_recycle(scaled)
                return null
            }
            FS.bitmap_recycle(scaled)
            bos.toByteArray()
        }
    }

    private fun scaleDownIfNeeded(
        src: Bitmap,
        maxSide: Int
    ): Bitmap {
        val w = src.width
        val h = src.height
        if (w <= maxSide && h <= maxSide) return src
        // The smaller ratio keeps the aspect ratio; e.g. 8192x2048 gives 0.5 and becomes
        // 4096x1024.
        val scale = minOf(maxSide / w.toFloat(), maxSide / h.toFloat())
        // Very thin images could round to 0, which createScaledBitmap rejects.
        val newW = (w * scale).toInt().coerceAtLeast(1)
        val newH = (h * scale).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(src, newW, newH, true)
    }
}
