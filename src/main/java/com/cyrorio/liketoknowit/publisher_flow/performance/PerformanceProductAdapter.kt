/*
 * Supplies the rows of a RecyclerView of product stats, which it reads from an injected
 * PerformanceProductViewModel each time it needs them. getItemViewType picks a row type from the
 * loading flag and the list, onCreateViewHolder builds a holder for that type, and
 * onBindViewHolder passes product items to PerformanceProductViewHolder. An empty list still
 * yields one row, which shows either the loading view or the empty view.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.discover.LtksAdapter
import com.cyrorio.liketoknowit.publisher_flow.performance.model.ProductStatModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PerformanceProductAdapter(private val mContext: Context) :
    AbstractRecyclerViewAdapter<AbstractViewHolder<*>>(), KoinComponent {

    private val mPerformanceProductViewModel: PerformanceProductViewModel by inject()

    /**
     * Reads the view model on every access, so the item count and each bind always see its current
     * list.
     */
    private val productStats: List<ProductStatModel>
        get() = mPerformanceProductViewModel.productStats

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<*> {
        val viewHolder: AbstractViewHolder<*>
        // Every type other than PRODUCT_TYPE, including the empty view type, gets the holder from
        // the loading creator.
        if (viewType == PRODUCT_TYPE) {
            val creator = createProductViewHolderCreator()
            viewHolder = creator.create(LayoutInflater.from(mContext), parent)
        } else {
            val creator = createLoadingViewHolderCreator()
            viewHolder = creator.create(LayoutInflater.from(mContext), parent)
        }
        return viewHolder
    }

    // -1 is the loading view type
    override fun getItemViewType(position: Int): Int {
        // productStats is a non-null List, so isNullOrEmpty here works just like isEmpty. A
        // position beyond the list also falls back to -1.
        return if (isLoading && productStats.isNullOrEmpty()) {
            -1
        } else if (!productStats.isNullOrEmpty()) {
            if (productStats.getOrNull(position) != null) {
                PRODUCT_TYPE
            } else {
                -1
            }
        } else {
            LtksAdapter.EMPTY_VIEW_TYPE
        }
    }

    override fun getItemCount(): Int {
        // One row stays when the list is empty, so the loading or empty row can appear.
        return if (productStats.isEmpty()) 1 else productStats.size
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<*>, position: Int) {
        // Rows of any other type are not bound here.
        if (getItemViewType(position) == PRODUCT_TYPE) {
            if (holder is PerformanceProductViewHolder) {

                // set showSeparator to false if this is the first position
                var item = productStats[position]
                if (position == 0) {
                    // copy changes only the item passed to the holder; the list in the view model
                    // keeps its original flag.
                    item = productStats[position].copy(showSeparator = false)
                }

                bindProductViewHolder(holder, item)
            }
        }
    }

    private fun createProductViewHolderCreator(): ViewHolderCreator<*> {
        return PerformanceProductViewHolder.Creator()
    }

    private fun bindProductViewHolder(
        holder: PerformanceProductViewHolder,
        item: ProductStatModel,
    ) {
        holder.bind(item, mContext)
    }


    companion object {
        private const val PRODUCT_TYPE = 4
    }
}
