/*
 * Fills a strip with square frames of a video once both the video and the view's size are known.
 * setVideo and onSizeChanged both call loadFrames, which cancels any earlier load. The frames are
 * then grabbed off the main thread in the view tree's lifecycle scope, stored, and redrawn. onDraw
 * stretches whatever frames arrived across the full width.
 */
package com.cyrorio.liketoknowit.publisher_flow.videotrimmer.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The strip of frames under the video trimmer: the video's frames, evenly spaced, side by side.
 */
class TimeLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var videoUri: Uri? = null
    private var frames: List<Bitmap> = emptyList()
    private var job: Job? = null
    private val dst = Rect()

    fun setVideo(uri: Uri) {
        videoUri = uri
        loadFrames()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh) loadFrames()
    }

    override fun onDetachedFromWindow() {
        job?.cancel()
        super.onDetachedFromWindow()
    }

    private fun loadFrames() {
        val uri = videoUri ?: return
        if (width <= 0 || height <= 0) return
        // As many square frames as fit: width 1080 and height 120 give 9 frames of 120 px. A strip
        // narrower than it is tall still gets one frame.
        val count = (width / height).coerceAtLeast(1)
        val frameSize = height
        job?.cancel()
        // Without a lifecycle owner nothing loads until the next size change or setVideo.
        val scope = findViewTreeLifecycleOwner()?.lifecycleScope ?: return
        job = scope.launch {
            frames = withContext(Dispatchers.IO) { grabFrames(uri, count, frameSize) }
            invalidate()
        }
    }

    private fun grabFrames(uri: Uri, count: Int, frameSize: Int): List<Bitmap> {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            // The duration metadata is in milliseconds and getFrameAtTime takes microseconds. For
            // 18,000 ms and 9 frames, frame i is taken at 2,000,000·i µs; a missing duration takes
            // every frame at 0.
            val durationUs = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) * 1000L
            (0 until count).mapNotNull { index ->
                retriever.getFrameAtTime(durationUs * index / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    ?.let { Bitmap.createScaledBitmap(it, frameSize, frameSize, true) }
            }
        } catch (e: Exception) {
            // Any failure while reading yields no frames, so onDraw draws nothing.
            Timber.w(e, "TimeLineView: unable to read frames of $uri")
            emptyList()
        } finally {
            retriever.release()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (frames.isEmpty()) return
        // This is integer division: 1000 px over 9 frames gives 111 px each, leaving the last
        // pixel unpainted. Frames that could not be grabbed are absent, so the rest widen.
        val frameWidth = width / frames.size
        frames.forEachIndexed { index, frame ->
            dst.set(index * frameWidth, 0, (index + 1) * frameWidth, height)
            canvas.drawBitmap(frame, null, dst, null)
        }
    }
}
