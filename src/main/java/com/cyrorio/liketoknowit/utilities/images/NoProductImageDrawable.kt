/*
 * Shows a placeholder for a missing product image. It fills all of its bounds with one solid
 * colour and draws the wrapped icon as a smaller centred square on top. The colour is read once
 * when the object is built. The icon's bounds are worked out again on every bounds change. Drawing
 * the icon goes through fsSuperDraw_b6b4051e187b2d3987c5628f37547039, which calls super.draw only
 * when FS.isRecordingDraw(this, canvas) is false.
 */
package com.cyrorio.liketoknowit.utilities.images

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.DrawableWrapper

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.fullstory.FS
import com.fullstory.instrumentation.FSDraw
import com.cyrorio.liketoknowit.R

class NoProductImageDrawable(@DrawableRes drawableResId: Int, @ColorRes colorResId: Int, context: Context) : DrawableWrapper(ContextCompat.getDrawable(context, drawableResId)), FSDraw {
    private val drawableBounds: Rect = Rect()
    private val fullBounds: Rect = Rect()
    private val background: Int

    constructor(context: Context) : this(R.drawable.ic_no_product_image, R.color.runway_base_white, context)

    // The background fills the full bounds; the wrapped icon is a centered square sized from the width
    override fun onBoundsChange(bounds: Rect) {
        fullBounds.set(bounds)
        // Example: bounds (0,0,500,300) give size 200 and xy 100, so the icon gets
        // (150,50,350,250). The square depends only on the width, so a short, wide area can get an
        // icon taller than itself.
        val size: Float = bounds.width() / SIZE_DIVISOR
        val width: Int = size.intValue()
        val xy: Float = size / 2f
        drawableBounds.set(0, 0, width, width)
        drawableBounds.offset((bounds.exactCenterX() - xy).intValue(), (bounds.exactCenterY() - xy).intValue())
        super.onBoundsChange(drawableBounds)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(fullBounds, Paint().apply { color = background })
        fsSuperDraw_b6b4051e187b2d3987c5628f37547039(canvas)
    }

    /**
     * Returning -1 means there is no intrinsic size, so the drawable takes whatever bounds its
     * host gives it.
     */
    override fun getIntrinsicWidth(): Int = -1

    override fun getIntrinsicHeight(): Int = -1

    /**
     * Adds 0.5 and then truncates, which rounds values of zero or more to the nearest whole
     * number; for example, 2.6 becomes 3.
     */
    private fun Float.intValue(): Int = (this + 0.5F).toInt()

    fun fsSuperDraw_b6b4051e187b2d3987c5628f37547039(canvas: Canvas){
        if(!FS.isRecordingDraw(this,canvas)){
            super.draw(canvas)
        }
    }

    companion object {
        private const val SIZE_DIVISOR: Float = 2.5F
        private const val IMAGE_TO_PADDING_RATIO: Float = 0.8333333F
    }

    init {
        background = ContextCompat.getColor(context, colorResId)
    }
}
