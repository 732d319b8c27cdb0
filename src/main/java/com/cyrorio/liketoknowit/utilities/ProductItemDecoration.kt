/*
 * Gives every item the same left and right inset, so neighbours sit one full gap apart.
 */
package com.cyrorio.liketoknowit.utilities

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.R

/** The spacing of a horizontal product carousel: half the gap on each side of every product. */
class ProductItemDecoration(resources: Resources) : RecyclerView.ItemDecoration() {

    /**
     * Integer halving: a 16 px dimension gives 8 px per side, and a 15 px one gives 7.
     */
    private val halfSpace = resources.getDimensionPixelSize(R.dimen.dimen_small_8dp) / 2

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = halfSpace
        outRect.right = halfSpace
    }
}
