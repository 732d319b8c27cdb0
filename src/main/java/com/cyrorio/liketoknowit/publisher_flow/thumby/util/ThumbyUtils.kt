/*
 * Process-wide holder of one bitmap: each write through setBitmap replaces the previous reference,
 * and readers see null until one is set.
 */
package com.cyrorio.liketoknowit.publisher_flow.thumby.util

import android.graphics.Bitmap

/**
 * Keeps the last cover (or image) bitmap measured or picked, for the screen that shows it next.
 */
object ThumbyUtils {
    var bitmap: Bitmap? = null
        private set

    /**
     * JvmName stops this function clashing on the JVM with the property's generated private
     * setter.
     */
    @JvmName("setBitmapValue")
    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
    }
}
