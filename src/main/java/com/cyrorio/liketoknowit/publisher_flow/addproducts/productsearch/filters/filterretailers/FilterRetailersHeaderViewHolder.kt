/*
 * Binds a plain string heading into an inflated header row of the retailer filter list.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.filterretailers

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.databinding.PubListItemFilterRetailerHeaderLayoutBinding

/**
 * A heading of the retailer filter list ("Selected retailers", "Retailers", search results).
 */
class FilterRetailersHeaderViewHolder private constructor(
    private val binding: PubListItemFilterRetailerHeaderLayoutBinding
) : AbstractViewHolder<String?>(binding.root) {

    /**
     * Inflates the row without attaching it to parent, because RecyclerView attaches the holder's
     * view itself.
     */
    constructor(inflater: LayoutInflater, parent: ViewGroup) :
        this(PubListItemFilterRetailerHeaderLayoutBinding.inflate(inflater, parent, false))

    override fun bind(item: String?, context: Context) {
        // A null heading shows as empty text, so a recycled row never keeps the text of an earlier
        // heading.
        binding.item.text = item ?: ""
    }
}
