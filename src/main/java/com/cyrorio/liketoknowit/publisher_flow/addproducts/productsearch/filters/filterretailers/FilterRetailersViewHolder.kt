/*
 * Binds one retailer filter item by showing its advertiser's display name and copying its selected
 * flag onto both the label and the whole row.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.filterretailers

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.databinding.PubListItemFilterRetailerSelectLayoutBinding

/**
 * A retailer of the retailer filter, shown selected while it is part of the filter.
 */
class FilterRetailersViewHolder private constructor(
    private val binding: PubListItemFilterRetailerSelectLayoutBinding
) : AbstractViewHolder<FilterRetailersAdapter.Item?>(binding.root) {

    /**
     * Inflated with attachToRoot false; the RecyclerView attaches the row when it lays it out.
     */
    constructor(inflater: LayoutInflater, parent: ViewGroup) :
        this(PubListItemFilterRetailerSelectLayoutBinding.inflate(inflater, parent, false))

    override fun bind(item: FilterRetailersAdapter.Item?, context: Context) {
        binding.item.text = item?.advertiser?.displayName ?: ""
        // Label and root both get the flag so each can draw its selected state; a null item or a
        // false selected both count as unselected.
        binding.item.isSelected = item?.selected == true
        binding.root.isSelected = item?.selected == true
    }
}
