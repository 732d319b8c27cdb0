/*
 * Shows a list of LTKs as a staggered grid inside a ComposeView. Binding a different list rebuilds
 * the shared grid model from per-entry view models and resets the content. Binding a single LTK
 * either copies its like onto a matching entry or appends it to both the stored list and the grid
 * model.
 */
package com.cyrorio.liketoknowit.compose.ltkgrid.viewholders

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.compose.lazygrid.viewmodels.GridVM
import com.cyrorio.liketoknowit.compose.lazygrid.viewmodels.WidthType
import com.cyrorio.liketoknowit.compose.ltkgrid.viewmodels.LtkGridVM
import com.cyrorio.liketoknowit.compose.ltkstaggeredgrid.LtkStaggeredGridComposable
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import java.util.UUID
import timber.log.Timber

class LtkGridComposableViewHolder(val composeView: ComposeView,) :
    AbstractViewHolder<LtkGridComposableViewHolder.Item>(composeView) {

    class Item(
        var id: String = UUID.randomUUID().toString(),
        var ltksWithPublisher: MutableList<LtkWithPublisher> = mutableListOf()
    )

    /**
     * Created on the first bind that brings a new list; whether it is initialized tells the
     * single-LTK bind if a grid exists yet.
     */
    private lateinit var gridVM: GridVM

    var item: Item? = null

    init {
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
    }

    fun bind(item: Item?) {

        item?.let { newItem ->
            Timber.d("composition: vh: LtkGridComposableViewHolder bind() for (${bindingAdapterPosition})")

            // Lists compare by content, so a new list holding equal entries skips the rebuild; the
            // first bind always passes because the stored item is null.
            if (this.item?.ltksWithPublisher != newItem.ltksWithPublisher) {
                this.item = newItem

                setComposableVMs(newItem)
                setContent()
            }
        }
    }

    fun bind(ltkWithPublisher: LtkWithPublisher) {
        // Before any grid exists, the LTK becomes a one-entry item and takes the full rebuild
        // path.
        if (!::gridVM.isInitialized) {
            bind(Item(ltksWithPublisher = mutableListOf(ltkWithPublisher)))
        } else {
            val existingIndex =
                item?.ltksWithPublisher?.find { KotlinExtensions.eq(it.ltk.id, ltkWithPublisher.ltk.id) }

            val existing = existingIndex

            if (existing != null) {
                // Only the like is copied onto the stored entry, the same object the grid's view
                // models were built from, before the content is reset.
                existing.like = ltkWithPublisher.like
                setContent()
            } else {
                // A new LTK is added to the item list and appended to gridVM.items as well.
                item?.ltksWithPublisher?.let { list ->
                    list.add(ltkWithPublisher)
                    // The new entry's index is its position after the add: with three entries
                    // already present, it gets index 3.
                    gridVM.items.add(LtkGridVM(list.size - 1, ltkWithPublisher).item)
                }
                setContent()
            }
        }
    }

    private fun createGridVM(item: Item): GridVM {

        // A fresh LazyGridState is made on every rebuild, so the grid starts again from its first
        // item.
        gridVM = GridVM(lazyGridState = LazyGridState())

        gridVM.items.addAll(
            item.ltksWithPublisher.mapIndexed { i, it ->
                LtkGridVM(
                    i,
                    it
                ).item
            }
        )

        gridVM.widthType = WidthType.SCREEN_WIDTH

        return gridVM
    }

    private fun setComposableVMs(item: Item) {
        gridVM = createGridVM(item)
    }

    private fun setContent() {
        composeView.setContent {
            Timber.d("composition: vh: LtkGridComposableViewHolder setContent{}")

            LtkStaggeredGridComposable(
                vm = gridVM
            )
        }
    }

    override fun bind(item: Item?, context: Context) {
        // do nothing, this vh binds through bind(Item?) instead
    }

    /**
     * Releases the composition on recycling; the strategy set in init only covers destruction of
     * the view tree's lifecycle.
     */
    override fun onViewRecycled() {
        composeView.disposeComposition()
    }
}
