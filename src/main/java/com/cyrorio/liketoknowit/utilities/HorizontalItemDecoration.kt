/*
 * Gives a horizontal list its item spacing, read once in pixels from a dimension resource and set
 * as a right offset.
 */
package com.cyrorio.liketoknowit.utilities

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.R

/** Space between the items of a horizontal list: [spaceRes] after every item but the last. */
class HorizontalItemDecoration(
    resources: Resources,
    @DimenRes spaceRes: Int = R.dimen.dimen_small_8dp,
) : RecyclerView.ItemDecoration() {

    private val space = resources.getDimensionPixelSize(spaceRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // With 4 items last is 3, so positions 0 to 2 get the gap; a view with no adapter position
        // (-1), or any view of an empty list, gets none.
        outRect.right = if (position in 0 until last) space else 0
    }
}
