/*
 * A RefreshDrawable that PullRefreshLayout drives: setPercent sets how much of the ring shows
 * while pulling, offsetTopAndBottom moves it with the pull, and start and stop switch to and from
 * a spinning arc. While running, draw invalidates itself so it redraws every frame until stop.
 */
package com.cyrorio.liketoknowit.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.os.SystemClock
import androidx.compose.ui.graphics.toArgb
import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout
import com.cyrorio.liketoknowit.pullrefreshlayout.RefreshDrawable
import com.galnerel.runway.foundations.TextColors

/**
 * The app's pull-to-refresh art: a ring that closes as the user pulls (a full ring at 100%) and
 * spins while the layout refreshes.
 */
class PullToRefreshDrawable(context: Context, layout: PullRefreshLayout) : RefreshDrawable(context, layout) {
    private val density = context.resources.displayMetrics.density
    private val diameter = 28f * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f * density
        strokeCap = Paint.Cap.ROUND
        color = TextColors.stronger.toArgb()
    }
    private val arc = RectF()
    private var percent = 0f
    private var offset = 0
    private var running = false
    private var startedAt = 0L

    override fun setPercent(percent: Float) {
        // Clamped, so overscroll past 100% still draws one full ring.
        this.percent = percent.coerceIn(0f, 1f)
        invalidateSelf()
    }

    override fun offsetTopAndBottom(offset: Int) {
        // Offsets arrive as deltas and add up; the drawable never resets them itself.
        this.offset += offset
        invalidateSelf()
    }

    override fun start() {
        running = true
        startedAt = SystemClock.uptimeMillis()
        invalidateSelf()
    }

    override fun stop() {
        running = false
        invalidateSelf()
    }

    override fun isRunning(): Boolean = running

    override fun draw(canvas: Canvas) {
        val cx = bounds.exactCenterX()
        // Moved down by one stroke width so the stroke stays clear of the top of the bounds.
        val top = bounds.top + offset + paint.strokeWidth
        arc.set(cx - diameter / 2, top, cx + diameter / 2, top + diameter)
        if (running) {
            // One turn per second, a three-quarter ring.
            val angle = ((SystemClock.uptimeMillis() - startedAt) % 1000L) * 360f / 1000f
            // Subtracting 90 puts angle 0 at the top, since drawArc measures from 3 o'clock.
            canvas.drawArc(arc, angle - 90f, 270f, false, paint)
            invalidateSelf()
        } else if (percent > 0f) {
            // Grows clockwise from the top: 0.5 draws a half ring, and 0 draws nothing.
            canvas.drawArc(arc, -90f, 360f * percent, false, paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
