/*
 * Decodes images from a content URI or a byte array into bitmaps whose sides are brought down
 * toward a pixel cap. Each public method makes two passes. The first is a bounds-only decode that
 * reads just the width and height. The second is a real decode whose inSampleSize comes from
 * calculateInSampleSize. Any exception or out-of-memory error is logged and turned into a null
 * result.
 */
package com.cyrorio.liketoknowit.publisher_flow.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import timber.log.Timber

object BoundedBitmapDecoder {
    const val DEFAULT_MAX_DIMENSION_PX = 2560

    fun decodeUri(context: Context, uri: Uri, maxDimensionPx: Int = DEFAULT_MAX_DIMENSION_PX): Bitmap? {
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // a bounds-only decode yields no bitmap, so only a missing stream ends the decode here
            context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, bounds)
                Unit
            } ?: return null

            val opts = BitmapFactory.Options().apply {
                inSampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, maxDimensionPx)
            }
            // The stream is opened a second time because the bounds pass consumed the first one; a
            // null stream here also gives null.
            context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, opts)
            }
        } catch (oom: OutOfMemoryError) {
            Timber.w(oom, "BoundedBitmapDecoder.decodeUri OOM for %s", uri)
            null
        } catch (e: Exception) {
            Timber.w(e, "BoundedBitmapDecoder.decodeUri failed for %s", uri)
            null
        }
    }

    fun decodeByteArray(data: ByteArray, maxDimensionPx: Int = DEFAULT_MAX_DIMENSION_PX): Bitmap? {
        // If the bounds pass cannot read the data, its width and height are not positive, so the
        // sample size falls back to 1.
        if (data.isEmpty()) return null
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(data, 0, data.size, bounds)
            val opts = BitmapFactory.Options().apply {
                inSampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, maxDimensionPx)
            }
            BitmapFactory.decodeByteArray(data, 0, data.size, opts)
        } catch (oom: OutOfMemoryError) {
            Timber.w(oom, "BoundedBitmapDecoder.decodeByteArray OOM")
            null
        } catch (e: Exception) {
            Timber.w(e, "BoundedBitmapDecoder.decodeByteArray failed")
            null
        }
    }

    /**
     * Doubles the sample size until both sides divided by it fit the cap, so the result is always
     * a power of two. For 6000x4000 with a cap of 2560, a sample of 2 still leaves 3000, so the
     * result is 4, giving a 1500x1000 bitmap. Non-positive inputs return 1.
     */
    internal fun calculateInSampleSize(width: Int, height: Int, maxDimensionPx: Int): Int {
        if (width <= 0 || height <= 0 || maxDimensionPx <= 0) return 1
        var sampleSize = 1
        while (width / sampleSize > maxDimensionPx || height / sampleSize > maxDimensionPx) {
            sampleSize *= 2
        }
        return sampleSize
    }
}
