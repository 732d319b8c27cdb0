/*
 * Takes the row's holder; drags start from code, since long-press drag is off.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.profilechange.delegates

import androidx.recyclerview.widget.RecyclerView

/**
 * Starts dragging a row (to reorder the products of a post).
 */
interface RequestDragDelegate {
    fun requestDrag(viewHolder: RecyclerView.ViewHolder)
}
