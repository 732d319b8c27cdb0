// Stand-in for the SwipeRevealLayout library's layout (com.chauthai.swipereveallayout): of its two
// children the first is the secondary view, laid at the right edge behind the second, the main
// view; dragging the main view to the left reveals the secondary view, and on release it settles
// open or closed (past half the way, or by the fling's direction).
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper

/**
 * Attributes such as dragEdge and mode are ignored: the secondary view always sits at the right
 * edge, where the library places it by dragEdge.
 */
class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    var isOpened: Boolean = false
        private set

    /** Told whenever the layout settles open (true) or closed (false); set by ViewBinderHelper. */
    internal var onStateChanged: ((Boolean) -> Unit)? = null

    private val minFlingVelocity = 300 * context.resources.displayMetrics.density

    private val mainView: View? get() = if (childCount > 0) getChildAt(childCount - 1) else null
    private val secondaryView: View? get() = if (childCount > 1) getChildAt(0) else null
    private val revealWidth: Int get() = secondaryView?.width ?: 0
    private val closedLeft: Int get() = paddingLeft
    private val openLeft: Int get() = paddingLeft - revealWidth

    private val dragHelper = ViewDragHelper.create(
        this,
        1f,
        object : ViewDragHelper.Callback() {
            override fun tryCaptureView(child: View, pointerId: Int) = child === mainView && revealWidth > 0

            override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
                parent?.requestDisallowInterceptTouchEvent(true)
            }

            override fun getViewHorizontalDragRange(child: View) = revealWidth

            override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) = left.coerceIn(openLeft, closedLeft)

            override fun clampViewPositionVertical(child: View, top: Int, dy: Int) = child.top

            override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
                val open = when {
                    xvel < -minFlingVelocity -> true
                    xvel > minFlingVelocity -> false
                    else -> releasedChild.left < closedLeft - revealWidth / 2
                }
                settle(open)
            }
        },
    )

    fun open(animation: Boolean) = moveTo(true, animation)

    fun close(animation: Boolean) = moveTo(false, animation)

    private fun moveTo(open: Boolean, animation: Boolean) {
        val main = mainView
        if (animation && main != null && isLaidOut) {
            if (dragHelper.smoothSlideViewTo(main, if (open) openLeft else closedLeft, main.top)) postInvalidateOnAnimation()
            // isOpened changes as soon as the slide starts; the library changes it only once the
            // slide settles.
            setOpened(open)
        } else {
            setOpened(open)
            requestLayout()
        }
    }

    private fun settle(open: Boolean) {
        if (dragHelper.settleCapturedViewAt(if (open) openLeft else closedLeft, mainView?.top ?: 0)) postInvalidateOnAnimation()
        setOpened(open)
    }

    private fun setOpened(open: Boolean) {
        val changed = isOpened != open
        isOpened = open
        if (changed) onStateChanged?.invoke(open)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        secondaryView?.let { secondary ->
            val r = right - left - paddingRight
            secondary.layout(r - secondary.measuredWidth, secondary.top, r, secondary.top + secondary.measuredHeight)
        }
        mainView?.let { main ->
            val l = if (isOpened) openLeft else closedLeft
            main.layout(l, main.top, l + main.measuredWidth, main.top + main.measuredHeight)
        }
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }
}
