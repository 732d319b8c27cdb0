/*
 * Carousel frame that takes over any touch landing on a view tagged NoSalesLayoutTag and otherwise
 * intercepts as FrameLayout does.
 */
package com.cyrorio.liketoknowit.productcard

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import timber.log.Timber

class ProductCarouselContainerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        Timber.d("dsv-fl: ev=${ev?.action}, ${ev?.x}/${ev?.y}")

        return when {
            ev == null -> false
            else -> {
                // ev.x and ev.y are in this layout's coordinates, and CheckAllViews shifts them to
                // window coordinates. Returning true routes the rest of the gesture to this
                // layout.
                if (CheckAllViews.doesViewHaveNoSaleTag(ev.x, ev.y, this)) {
                    true
                } else {
                    super.onInterceptTouchEvent(ev)
                }
            }
        }
    }
}
