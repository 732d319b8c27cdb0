/*
 * Turns finger drags into a trim range and draws it. Both handles live in thumbs as pixel
 * positions, and every other value is read back from them. setRange turns 0-to-1 fractions into
 * positions. onTouchEvent picks the handle nearest the finger, and move clamps it against the
 * other handle and the view's edges, then redraws and tells each listener the new start and end. A
 * range set before the view has a width is kept in pendingStart and pendingEnd and applied again
 * from onSizeChanged.
 */
package com.cyrorio.liketoknowit.publisher_flow.videotrimmer.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.cyrorio.liketoknowit.R

/**
 * The two handles of the video trimmer that mark where the trim starts and ends. Each [Thumb]
 * keeps its left edge ([Thumb.pos], in pixels of this view) and its [Thumb.width]; the part
 * between the handles is the kept video, the parts outside are shaded.
 */
class RangeSeekBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Index 0 is the left (start) handle and 1 the right (end) handle; move relies on this to
     * choose which bounds to clamp against.
     */
    class Thumb(val index: Int, var pos: Float, val width: Int)

    /** Told of every move of a handle: which handle and the start and end, 0 to 1 of the width. */
    fun interface OnRangeSeekBarListener {
        fun onSeek(thumbIndex: Int, start: Float, end: Float)
    }

    private val thumbWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()

    val thumbs: List<Thumb> = listOf(Thumb(0, 0f, thumbWidth), Thumb(1, 0f, thumbWidth))

    private val listeners = mutableListOf<OnRangeSeekBarListener>()
    private var draggedThumb: Thumb? = null
    private var initialized = false
    private var pendingStart = 0f
    private var pendingEnd = 1f

    /** The smallest distance between the handles, 0 to 1 of the width. */
    var minRange: Float = 0f

    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.runway_system_red_500)
    }
    private val shadowPaint = Paint().apply { color = 0x99000000.toInt() }

    /**
     * Each handle takes thumbWidth, so both fit side by side at the extremes. Before layout width
     * is 0 and this gives 1 rather than a negative number, so start and end never divide by zero.
     */
    private val trackWidth: Float
        get() = (width - thumbWidth * 2).coerceAtLeast(1).toFloat()

    fun addOnRangeSeekBarListener(listener: OnRangeSeekBarListener) {
        listeners.add(listener)
    }

    /** Places the handles at [start] and [end], 0 to 1 of the width. */
    fun setRange(start: Float, end: Float) {
        pendingStart = start
        pendingEnd = end
        // Example: with width 300 and thumbWidth 36, trackWidth is 228. Start 0.25 puts the left
        // handle at 57, and end 1 puts the right handle at 36 + 228 = 264, with its right edge on
        // 300.
        thumbs[0].pos = start.coerceIn(0f, 1f) * trackWidth
        // The right handle is offset by one thumbWidth, so at equal fractions the two handles sit
        // side by side instead of overlapping.
        thumbs[1].pos = thumbWidth + end.coerceIn(0f, 1f) * trackWidth
        initialized = width > 0
        invalidate()
    }

    val start: Float
        get() = thumbs[0].pos / trackWidth

    val end: Float
        get() = (thumbs[1].pos - thumbWidth) / trackWidth

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // This reapplies the range only until it has been applied with a width; later resizes keep
        // the handles at their old pixel positions.
        if (!initialized) setRange(pendingStart, pendingEnd)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = thumbs[0].pos
        val right = thumbs[1].pos + thumbWidth
        canvas.drawRect(0f, 0f, left, height.toFloat(), shadowPaint)
        canvas.drawRect(right, 0f, width.toFloat(), height.toFloat(), shadowPaint)
        thumbs.forEach { canvas.drawRect(it.pos, 0f, it.pos + it.width, height.toFloat(), thumbPaint) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Takes the handle whose centre is closest to the finger, even if the finger is
                // far from both; on a tie minByOrNull keeps the first, the left handle.
                draggedThumb = thumbs.minByOrNull { kotlin.math.abs(it.pos + it.width / 2f - event.x) }
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            // Subtracting half a handle keeps the handle's centre under the finger rather than its
            // left edge.
            MotionEvent.ACTION_MOVE -> draggedThumb?.let { move(it, event.x - it.width / 2f) }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> draggedThumb = null
        }
        return true
    }

    private fun move(thumb: Thumb, x: Float) {
        // minRange is a fraction of the track: 0.1 of a 228 px track keeps the handles at least
        // 22.8 px apart, beyond their own widths.
        val minGap = minRange * trackWidth
        thumb.pos = if (thumb.index == 0) {
            x.coerceIn(0f, thumbs[1].pos - thumbWidth - minGap)
        } else {
            x.coerceIn(thumbs[0].pos + thumbWidth + minGap, width - thumbWidth.toFloat())
        }
        invalidate()
        // Listeners get start and end read back from the clamped positions, not from the raw
        // finger position.
        listeners.forEach { it.onSeek(thumb.index, start, end) }
    }
}
