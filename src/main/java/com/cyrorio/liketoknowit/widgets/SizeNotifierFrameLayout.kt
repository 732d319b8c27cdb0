/*
 * Measures the soft keyboard after every layout pass and passes the result to one optional
 * delegate, which setDelegate replaces. With no delegate, the measuring is skipped.
 */
package com.cyrorio.liketoknowit.widgets

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame that tells its delegate, after each layout, how tall the soft keyboard is (the part
 * of the screen the window does not show) and whether the frame is wider than tall.
 */
class SizeNotifierFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    fun interface SizeNotifierFrameLayoutDelegate {
        fun onSizeChanged(keyboardHeight: Int, isWidthGreater: Boolean)
    }

    private var delegate: SizeNotifierFrameLayoutDelegate? = null
    private val visibleFrame = Rect()

    fun setDelegate(delegate: SizeNotifierFrameLayoutDelegate?) {
        this.delegate = delegate
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val listener = delegate ?: return
        rootView.getWindowVisibleDisplayFrame(visibleFrame)
        // The keyboard height is the root view's height minus the bottom of the window's visible
        // frame. A 2000-pixel root whose visible frame ends at 1200 gives 800, and a visible
        // bottom below the root's height gives 0 rather than a negative value.
        val keyboardHeight = (rootView.height - visibleFrame.bottom).coerceAtLeast(0)
        listener.onSizeChanged(keyboardHeight, width > height)
    }
}
