/*
 * Reveals a row of tappable buttons under a RecyclerView item when it is dragged left, and routes
 * taps on them. onChildDraw asks the subclass for a position's buttons on the first leftward drag
 * and caches them in buttonsBuffer. It clamps the drag to their total width and paints them
 * leftwards from the item's right edge. onSwiped records the open position and queues any other
 * open row to close. The touch listener, installed at construction, treats a DOWN directly
 * followed by UP as a tap, checks it against each button's last drawn rectangle, fires the first
 * hit and closes the row by removing and reinserting it in the adapter.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.max

@SuppressLint("ClickableViewAccessibility")
abstract class SwipeHelper(
        private val recyclerView: RecyclerView
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * Layout position whose buttons currently receive taps; -1 means no row is open.
     */
    private var swipedPosition: Int = -1
    /**
     * One button list per layout position, built on first left drag and reused afterwards; an
     * empty list means that row shows nothing.
     */
    private val buttonsBuffer = mutableMapOf<Int, List<UnderlayButton>>()

    // Queue of positions to restore; a position is queued at most once.
    private val recoverQueue = object : LinkedList<Int>() {
        override fun add(element: Int): Boolean {
            if (contains(element))
                return false
            return super.add(element)
        }
    }

    private var prevDX: Float = 0f
    /**
     * Previous touch event, so a press that moved before lifting is not taken as a tap.
     */
    private var prevEvent: MotionEvent? = null

    private val touchListener = View.OnTouchListener { _, event ->
        if (swipedPosition < 0) {
            // With no open row the event is only remembered and not consumed, so the RecyclerView
            // handles it normally.
            prevEvent = event

            return@OnTouchListener false
        }

        // A tap is an UP whose previous event was a DOWN, meaning no MOVE came between them.
        buttonsBuffer[swipedPosition]?.forEach { button ->
            if (event.action == MotionEvent.ACTION_UP && prevEvent?.action == MotionEvent.ACTION_DOWN) {
                if (button.handle(event)) {
                    prevEvent = null
                    // The open row is queued and swipedPosition cleared before restoring, so later
                    // touches pass through again; returning true consumes the UP.
                    recoverQueue.add(swipedPosition)
                    swipedPosition = -1
                    recoverSwipedItem()

                    return@OnTouchListener true
                }
            }
        }

        // Copied with obtain because the framework may reuse the event object after dispatch.
        prevEvent = MotionEvent.obtain(event)

        return@OnTouchListener false
    }

    // Removes and re-inserts each queued item so it is redrawn in its unswiped state.
    private fun recoverSwipedItem() {
        while (recoverQueue.isNotEmpty()) {
            val pos = recoverQueue.poll() ?: return
            // If either notification throws one of these exceptions it is ignored, and the loop
            // goes on with the next queued position.
            try {
                recyclerView.adapter?.notifyItemRemoved(pos)
                recyclerView.adapter?.notifyItemInserted(pos)
            } catch (e: IndexOutOfBoundsException) {
            } catch (e: IllegalStateException) {
            }
        }
    }

    init {
        // Replaces any touch listener already set on this RecyclerView.
        recyclerView.setOnTouchListener(touchListener)
    }

    /**
     * Each button gets a share of |dX| in proportion to its intrinsic width, so all of them widen
     * together. Example: widths 100 and 300 with dX -200 give 50 px at the far right, then 150 px
     * to its left.
     */
    private fun drawButtons(canvas: Canvas, buttons: List<UnderlayButton>, itemView: View, dX: Float) {
        var startPos = itemView.right
        buttons.forEach { button ->
            val buttonWidthWithoutPadding = button.intrinsicWidth / buttons.intrinsicWidth() * abs(dX)
            val right = startPos.toFloat()
            val left = right - buttonWidthWithoutPadding
            button.draw(
                    canvas,
                    RectF(left, itemView.top.toFloat(), right, itemView.bottom.toFloat()))

            startPos = left.toInt()
        }
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Drag-to-reorder is not supported.
        return false
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        // The swipe completes once the drag passes the total button width; the drawn translation
        // is clamped, so the row stays open showing its buttons.
        val buttons = buttonsBuffer[viewHolder.layoutPosition]
        // A threshold above 1 is a fraction of the row width that a drag within the row cannot
        // pass.
        if (buttons.isNullOrEmpty()) return 2f
        // Example: buttons 400 px wide in total on a 1000 px row give 0.4.
        return buttons.intrinsicWidth() / viewHolder.itemView.width
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val position = viewHolder.layoutPosition
        val itemView = viewHolder.itemView
        var modifiedDX = dX

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (dX < .0f) {
                if (!buttonsBuffer.containsKey(position))
                    buttonsBuffer[position] = instantiateUnderlayButton(position)

                buttonsBuffer[position]?.let {
                    if (it.isEmpty())
                        // Returning here skips super.onChildDraw, so a row with no buttons is not
                        // translated.
                        return

                    // Stops the row at the buttons' total width: dX -600 with buttons 400 px wide
                    // becomes -400.
                    modifiedDX = max(-it.intrinsicWidth(), dX)
                    drawButtons(c, it, itemView, modifiedDX)
                }
            }
        }

        // Rightward or non-swipe movement keeps the raw dX.
        super.onChildDraw(c, recyclerView, viewHolder, modifiedDX, dY, actionState, isCurrentlyActive)
        prevDX = dX
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        prevDX = .0f
        val position = viewHolder.layoutPosition

        buttonsBuffer[position]?.let {
            if (it.isEmpty())
                // If no button list has been cached for this position, or it is empty, nothing is
                // recorded.
                return

            // A different row that was open is queued to close; when none was open the queued
            // value is -1.
            if (swipedPosition != position) recoverQueue.add(swipedPosition)

            swipedPosition = position

            recoverSwipedItem()
        }
    }

    abstract fun instantiateUnderlayButton(position: Int): List<UnderlayButton>

    /**
     * draw paints into the given rect, and handle hit-tests the tap against the rect last drawn;
     * intrinsicWidth is both the full width and the weight used for sharing.
     */
    interface UnderlayButton {
        val intrinsicWidth: Float
        fun handle(event: MotionEvent): Boolean
        fun draw(canvas: Canvas, rect: RectF)
    }

    interface UnderlayButtonClickListener {
        fun onClick()
    }

    class UnderlayTextButton(
            private val context: Context,
            private val title: String,
            textSize: Float,
            private val colorRes: Int,
            private val clickListener: UnderlayButtonClickListener
    ) : UnderlayButton {

        private val horizontalPadding = 50f
        /**
         * Converts the given size to pixels with the screen density.
         */
        private val textSizeInPixel: Float = textSize * context.resources.displayMetrics.density
        private var clickableRegion: RectF? = null
        override val intrinsicWidth: Float

        init {
            val textPaint = Paint().apply {
                this.textSize = textSizeInPixel
                typeface = Typeface.DEFAULT_BOLD
                textAlign = Paint.Align.LEFT
            }

            val rect = Rect()

            textPaint.getTextBounds(title, 0, title.length, rect)
            // Measured text plus 50 px padding on each side: text 120 px wide gives 220.
            intrinsicWidth = rect.width().toFloat() + 2 * horizontalPadding
        }

        override fun handle(event: MotionEvent): Boolean {
            clickableRegion?.let { region ->
                if (region.contains(event.x, event.y)) {
                    clickListener.onClick()

                    return true
                }
            }

            return false
        }

        override fun draw(canvas: Canvas, rect: RectF) {
            val paint = Paint()

            paint.color = ContextCompat.getColor(context, colorRes)
            canvas.drawRect(rect, paint)

            paint.color = ContextCompat.getColor(context, android.R.color.white)
            paint.textSize = textSizeInPixel
            paint.typeface = Typeface.DEFAULT_BOLD
            paint.textAlign = Paint.Align.LEFT

            val r = Rect()
            paint.getTextBounds(title, 0, title.length, r)

            // Baseline that centres the text vertically. Example: rect height 100 and bounds from
            // -30 to 6 give 50 + 18 - 6 = 62.
            val y = (rect.height() / 2 + r.height() / 2 - r.bottom).toFloat()

            canvas.drawText(title, rect.left + horizontalPadding, rect.top + y, paint)

            // Taps are tested against where the button was last painted.
            clickableRegion = rect
        }
    }

    class UnderlayImageButton(
            private val context: Context,
            vectorDrawableId: Int,
            imageColorRes: Int,
            private val colorRes: Int,
            private val clickListener: UnderlayButtonClickListener
    ) : UnderlayButton {

        private val horizontalPadding = 50f
        private val bitmap: Bitmap
        private var clickableRegion: RectF? = null
        override val intrinsicWidth: Float

        init {
            val imageTintColor = context.resources.getColor(imageColorRes)

            // mutate keeps the tint from reaching other users of the same drawable; the !! throws
            // if the drawable cannot be created.
            bitmap = VectorDrawableCompat.create(context.resources, vectorDrawableId, null)
                    ?.mutate()
                    ?.apply {
                        setColorFilter(imageTintColor, PorterDuff.Mode.SRC_ATOP)
                    }
                    ?.toBitmap()!!

            // Bitmap width plus 50 px padding on each side.
            intrinsicWidth = bitmap.width.toFloat() + horizontalPadding * 2
        }

        override fun handle(event: MotionEvent): Boolean {
            clickableRegion?.let { region ->
                if (region.contains(event.x, event.y)) {
                    clickListener.onClick()

                    return true
                }
            }

            return false
        }

        override fun draw(canvas: Canvas, rect: RectF) {
            val background = Paint().apply {
                color = ContextCompat.getColor(context, colorRes)
            }

            canvas.drawRect(rect, background)

            // Reduces to half the rect height minus half the bitmap height: 120 and 48 give 36.
            val y = ((rect.height() / 2 + bitmap.height / 2) - bitmap.height).toFloat()

            canvas.drawBitmap(bitmap, rect.left + horizontalPadding, rect.top + y, background)

            clickableRegion = rect
        }
    }
}

/**
 * Returns 0 for an empty list, because reduce throws on an empty collection.
 */
private fun List<SwipeHelper.UnderlayButton>.intrinsicWidth(): Float {
    if (this.isEmpty()) return 0f

    return this.map { it.intrinsicWidth }.reduce { acc, fl -> acc + fl }
}
