/*
 * Makes the frame square by measuring it with the width spec in place of the height spec.
 */
package com.cyrorio.liketoknowit.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A frame as tall as it is wide. */
open class SquareFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is passed for both axes, so the parent's height constraint plays no part.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
