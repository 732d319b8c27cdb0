/*
 * An ItemTouchHelper callback that allows only vertical swipes and no drags, and forwards each
 * finished swipe to the contract as an adapter position.
 */
package com.cyrorio.liketoknowit.productcard

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Touch handling of the product card carousel: a card swiped up or down is dismissed through
 * [contract]; cards are not dragged.
 */
class SwipeAndDragHelper(private val contract: ActionCompleteContract) : ItemTouchHelper.Callback() {

    /** The carousel's adapter: told which card was swiped away. */
    interface ActionCompleteContract {
        fun onViewSwipedAway(position: Int)
    }

    /**
     * Drag flags are 0 and swipe flags are up or down, so this helper never claims horizontal
     * gestures.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(0, ItemTouchHelper.UP or ItemTouchHelper.DOWN)

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // bindingAdapterPosition is NO_POSITION (-1) when the row is no longer bound to the
        // adapter, and the contract receives that value as it is.
        contract.onViewSwipedAway(viewHolder.bindingAdapterPosition)
    }

    override fun isLongPressDragEnabled(): Boolean = false
}
