/*
 * An image view that reads a video's first frame off the main thread, shows it and draws a rounded
 * border over it. The caller passes the corner radius and a callback that runs when loading ends,
 * whether or not a frame was read. The load runs in the view tree's lifecycle scope, so the view
 * needs a lifecycle owner for a frame to load at all. onDraw always draws the border with the
 * radius that was last stored.
 */
package com.cyrorio.liketoknowit.publisher_flow.thumby

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.publisher_flow.media.GetThumbnails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The window of the cover picker that slides over the frame strip: it shows the frame chosen as
 * the cover, inside a rounded frame.
 */
class ThumbyTimlineWindowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // Three dp in pixels at the current density; for example, 9 px at density 3.
        strokeWidth = 3 * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.runway_base_white)
    }
    private val bounds = RectF()
    private var cornerRadius = 0f

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    /**
     * Shows the first frame of [uri] (the default cover) with corners of [cornerRadiusDp]; when
     * [metaData] is known its rotation is already applied by the frame reader. Runs [runWhenDone]
     * once the frame is shown, or when it could not be read.
     */
    fun setMetaDataAndDefaultCover(
        context: Context,
        uri: Uri,
        cornerRadiusDp: Int,
        metaData: GetThumbnails.MetaData?,
        runWhenDone: () -> Unit
    ) {
        // The radius is stored in pixels before loading so the border uses it even when no frame
        // arrives.
        cornerRadius = cornerRadiusDp * resources.displayMetrics.density
        val scope = findViewTreeLifecycleOwner()?.lifecycleScope
        // With no lifecycle owner, for example before the view is attached, nothing loads, but the
        // callback still runs so the caller is told.
        if (scope == null) {
            runWhenDone()
            return
        }
        scope.launch {
            // Decoding runs on the IO dispatcher; showing the frame and calling back happen on the
            // lifecycle scope's main dispatcher.
            val frame = withContext(Dispatchers.IO) { firstFrame(context, uri) }
            frame?.let { setImageBitmap(it) }
            invalidate()
            runWhenDone()
        }
    }

    private fun firstFrame(context: Context, uri: Uri): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            // At time 0 with OPTION_CLOSEST_SYNC this returns the key frame nearest the start, so
            // no frames past it have to be decoded; the result can be null when no frame is
            // produced.
            retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } catch (e: Exception) {
            Timber.w(e, "Thumby: unable to read the first frame of $uri")
            null
        } finally {
            // Releasing in finally frees the native retriever on success and on failure alike.
            retriever.release()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centred on its path, so insetting by half its width keeps the whole border
        // inside the view; for example, a 9 px stroke gives a 4.5 px inset.
        val inset = borderPaint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint)
    }
}
