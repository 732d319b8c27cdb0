/*
 * Draws a sale's corner triangle and parses sale colours. Setting the sale requests a redraw, and
 * onDraw fills a right triangle in the top-right corner with the parsed background colour, through
 * the same parseSaleColor that ProductSaleBadgeView calls.
 */
package com.cyrorio.liketoknowit.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.cyrorio.liketoknowit.patcher.model.Sale

/**
 * The corner flag of a product on sale: a triangle in the top-end corner, in the sale's
 * background colour. Without a sale it draws nothing.
 */
class ProductChevron @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    var sale: Sale? = null
        set(value) {
            field = value
            // Also runs for null, so clearing the sale removes the triangle.
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val current = sale ?: return
        paint.color = parseSaleColor(current.backgroundColor)
        val w = width.toFloat()
        // The legs are the shorter side: a 100 by 40 view gets the triangle (60,0), (100,0),
        // (100,40), always on the right edge whatever the layout direction.
        val leg = minOf(width, height).toFloat()
        path.reset()
        path.moveTo(w - leg, 0f)
        path.lineTo(w, 0f)
        path.lineTo(w, leg)
        path.close()
        canvas.drawPath(path, paint)
    }
}

/** A sale colour as the server sends it, with or without "#"; transparent when unreadable. */
internal fun parseSaleColor(color: String): Int =
    runCatching { android.graphics.Color.parseColor(if (color.startsWith("#")) color else "#$color") }
        .getOrDefault(android.graphics.Color.TRANSPARENT)
