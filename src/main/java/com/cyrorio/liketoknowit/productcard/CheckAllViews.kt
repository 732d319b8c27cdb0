package com.cyrorio.liketoknowit.productcard

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import timber.log.Timber

/**
 * Walks the entire view tree to see whether an X/Y coordinate is inside of a View tagged with a [NoSalesLayoutTag],
 * so the container can intercept the touch instead of letting the RecyclerView scroll when the tag is tapped.
 */
object CheckAllViews {
    /**
     * Only the children are tested, never the root itself, and the first hit in child order ends
     * the walk.
     */
    fun doesViewHaveNoSaleTag(x: Float, y: Float, v: ViewGroup) : Boolean {
        val origin = IntArray(2)
        v.getLocationInWindow(origin)
        val windowX = x + origin[0]
        val windowY = y + origin[1]
        for (i in 0 until v.childCount) {
            val child = v.getChildAt(i)
            if (eachView(windowX, windowY, child)) return true
        }
        return false
    }

    private fun eachView(x: Float, y: Float, v: View) : Boolean {
        // A tagged ViewGroup is checked before its children, so a hit on the group skips
        // descending into it.
        if (v is ViewGroup) {
            if (hasTagAndInRect(x, y, v)) {
                return true
            }
            for (i in 0 until v.childCount) {
                val child = v.getChildAt(i)
                if (eachView(x, y, child)) return true
            }
        } else {
            if (hasTagAndInRect(x, y, v)) {
                return true
            }
        }

        return false
    }

    private fun hasTagAndInRect(x: Float, y: Float, v: View) : Boolean {
        Timber.d("dsv-ivg, checking ${if (v.id == View.NO_ID) {"-1"} else {v.resources.getResourceName(v.id)}}, tag=${v.tag}")
        val rect = Rect()
        // The visible rect is in window coordinates, and x and y have been moved from the caller's
        // space into window coordinates as well.
        v.getGlobalVisibleRect(rect)

        val tag = v.tag
        if (tag is NoSalesLayoutTag) {
            // Edges are inclusive, so a touch exactly on the right or bottom edge still counts as
            // inside.
            if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
                Timber.d("dsv-ivg, NO SALE and in Rect: $x/$y, ${rect.left}, ${rect.right}, ${rect.top}, ${rect.bottom}, tag=$tag")
                return true
            }
        }

        return false
    }
}
