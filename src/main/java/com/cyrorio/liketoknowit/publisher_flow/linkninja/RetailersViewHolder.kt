/*
 * A RecyclerView row that inflates the retailer layout and fills its name, URL and commission text
 * from an adapter item's advertiser.
 */
package com.cyrorio.liketoknowit.publisher_flow.linkninja

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.databinding.PubListItemRetailerSelectLayoutBinding
import com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.filterretailers.FilterRetailersAdapter

/**
 * The binding is stored as a generic ViewBinding and cast back on each access. The only public
 * constructor inflates PubListItemRetailerSelectLayoutBinding, so the cast matches.
 */
class RetailersViewHolder private constructor(private val viewBinding: ViewBinding): AbstractViewHolder<FilterRetailersAdapter.Item>(viewBinding.root) {
    val binding: PubListItemRetailerSelectLayoutBinding
        get() = viewBinding as PubListItemRetailerSelectLayoutBinding

    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(PubListItemRetailerSelectLayoutBinding.inflate(inflater, parent, false))

    override fun bind(item: FilterRetailersAdapter.Item?, context: Context) {
        val itemUrl = item?.advertiser?.displayName
        binding.item.text = itemUrl ?: ""
        binding.itemUrl.text = item?.advertiser?.url?.removePrefix("https://") ?: ""
        // If the item, its advertiser or its commission is null, the template renders "null%".
        binding.itemCommission.text = "${item?.advertiser?.commission}%"
    }
}
