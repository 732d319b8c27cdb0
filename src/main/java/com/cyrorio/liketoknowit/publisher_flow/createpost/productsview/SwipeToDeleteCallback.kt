/*
 * An ItemTouchHelper callback for the create-post list, where position 0 is the post row and later
 * positions are products. Only product rows get movement flags, and only while the adapter is
 * editable. Moves are handed to adapter.moveItem, and a left swipe paints the background colour
 * behind the strip it uncovers. Subclasses supply onSwiped.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost.productsview

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.publisher_flow.createpost.CreatePostAdapter

/**
 * Lets the creator drag the products of a post into another order and swipe one to the left to
 * remove it (what removal does is left to [onSwiped]). The post row itself cannot be moved or
 * swiped.
 */
abstract class SwipeToDeleteCallback(
    context: Context,
    private val adapter: CreatePostAdapter
) : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT) {

    private val background = ColorDrawable(ContextCompat.getColor(context, R.color.runway_system_red_500))

    /**
     * bindingAdapterPosition is -1 for a row that has no position, so <= 0 excludes those rows as
     * well as the post row.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (viewHolder.bindingAdapterPosition <= 0 || !adapter.editable) 0
        else super.getMovementFlags(recyclerView, viewHolder)

    /**
     * Drags start only when code calls startDrag on the ItemTouchHelper, never on a long press.
     */
    override fun isLongPressDragEnabled(): Boolean = false

    /**
     * Refusing target 0 keeps products from moving above the post row; the adapter's answer
     * decides whether the move counts.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = target.bindingAdapterPosition > 0 &&
        adapter.moveItem(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            val itemView = viewHolder.itemView
            // The strip runs from the right edge back by the swipe distance: right 1080 with dX
            // -120 gives bounds from 960 to 1080.
            background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
            background.draw(c)
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
