/*
 * View holder for the header row that precedes each stat's item row. It shows a long-formatted
 * date built from the stat's dateMillis, but only when showDateHeader was set before bind;
 * otherwise it collapses the date label. Instances are made through the nested Creator, which
 * inflates the header layout without attaching it to the parent.
 */
package com.cyrorio.liketoknowit.publisher_flow.performance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.ListItemLtkHeaderLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.performance.model.LtkStatModel

class PerformanceLtkHeaderViewHolder private constructor(private val viewBinding: ViewBinding) :
    AbstractViewHolder<PerformanceLtkHeaderViewHolder.Item>(viewBinding.root) {

    constructor(inflater: LayoutInflater, parent: ViewGroup): this(ListItemLtkHeaderLayoutBinding.inflate(inflater, parent, false))

    /**
     * The cast holds because the only non-private constructor inflates a
     * ListItemLtkHeaderLayoutBinding.
     */
    val binding: ListItemLtkHeaderLayoutBinding
        get() = viewBinding as ListItemLtkHeaderLayoutBinding

    /**
     * Read by bind, so the caller must set it before calling bind for each row.
     */
    var showDateHeader: Boolean = false

    override fun bind(newItem: Item?, context: Context) {
        // A null item leaves the label as it was, which may be a recycled row's previous state.
        newItem?.let {
            if (showDateHeader) {
                binding.dateLabel.visibility = View.VISIBLE
                binding.dateLabel.text = PerformanceUtils.getLongFormattedDate(it.ltkStatModel.dateMillis, context)
            } else {
                // GONE removes the label from layout, so a header without a date takes no space.
                binding.dateLabel.visibility = View.GONE
            }
        }
    }

    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): AbstractViewHolder<Item> {
            return PerformanceLtkHeaderViewHolder(inflater, parent)
        }
    }

    /**
     * bind reads only ltkStatModel. ltk is carried but not used here.
     */
    class Item(val ltkStatModel: LtkStatModel, val ltk: LtkDataLtk?)
}
