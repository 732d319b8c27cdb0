/*
 * Holds one MediaMetadataRetriever between init and release. Each frame is the one nearest the
 * requested time, and it is resized only when a target size is set and differs from the frame's
 * size.
 */
package com.cyrorio.liketoknowit.publisher_flow.framegrabber.src.com.tam.media

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

/**
 * Grabs frames of a video file, scaled to a target size: [setDataSource], [setTargetSize] and
 * [init], then [getFrameAtTime] for each frame, then [release].
 */
class FrameGrabber {
    private var path: String? = null
    private var targetWidth = 0
    private var targetHeight = 0
    private var retriever: MediaMetadataRetriever? = null

    fun setDataSource(path: String?) {
        this.path = path
    }

    fun setTargetSize(width: Int, height: Int) {
        targetWidth = width
        targetHeight = height
    }

    fun init() {
        // Releases any earlier retriever first, so init can run again after a source change. A
        // null path leaves no retriever, and every frame is then null.
        release()
        val source = path ?: return
        retriever = MediaMetadataRetriever().apply { setDataSource(source) }
    }

    /** The frame closest to [timeUs] (microseconds), scaled to the target size; null if none. */
    fun getFrameAtTime(timeUs: Long): Bitmap? {
        // OPTION_CLOSEST asks for the frame nearest timeUs, not only a sync frame.
        val frame = retriever?.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST) ?: return null
        // A zero or negative target dimension returns the frame unscaled; for example, a 0x0
        // target with a 1920x1080 frame returns 1920x1080.
        if (targetWidth <= 0 || targetHeight <= 0 || (frame.width == targetWidth && frame.height == targetHeight)) {
            return frame
        }
        return Bitmap.createScaledBitmap(frame, targetWidth, targetHeight, true).also {
            // createScaledBitmap may return the source itself, so the source is recycled only when
            // a different bitmap came back.
            if (it !== frame) frame.recycle()
        }
    }

    /**
     * Safe to call repeatedly; a second call finds a null retriever.
     */
    fun release() {
        retriever?.release()
        retriever = null
    }
}
