/*
 * Draws one filled rectangle from the start of the kept part to the playback point, scaled to the
 * view's width. setProgress clamps all three inputs to valid fractions, stores them and asks for a
 * redraw.
 */
package com.cyrorio.liketoknowit.publisher_flow.videotrimmer.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.cyrorio.liketoknowit.R

/**
 * A thin bar under the trimmer's timeline showing how far playback has come through the kept part
 * of the video.
 */
class ProgressBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.runway_system_red_500) }
    private var start = 0f
    private var end = 1f
    private var progress = 0f

    /** Sets the kept part ([start] to [end]) and the playback position in it, all 0 to 1. */
    fun setProgress(start: Float, end: Float, progress: Float) {
        this.start = start.coerceIn(0f, 1f)
        // end is clamped to at least start so the width drawn is never negative.
        this.end = end.coerceIn(this.start, 1f)
        this.progress = progress.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = start * width
        // The filled width is the kept part's width times progress; for example, width 1000, start
        // 0.2, end 0.6 and progress 0.5 fill from 200 to 400.
        val right = left + (end - start) * width * progress
        canvas.drawRect(left, 0f, right, height.toFloat(), paint)
    }
}
