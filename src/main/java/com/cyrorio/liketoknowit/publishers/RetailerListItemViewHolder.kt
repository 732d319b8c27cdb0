/*
 * Shows one checkable name in a filter list and keeps it in step with the selection sets held by
 * FilterByViewModel. The four-argument bind serves two lists: isRetailer picks selectedRetailers
 * with advertisersSortedByName, or selectedMediaTypes with mediaSortedByName. Each check or
 * uncheck restyles the row, adds or removes the name, and may post an AllRetailerEvent or
 * AllMediaEvent on MainBus. Every bound row therefore mutates the same shared sets in the view
 * model.
 */
package com.cyrorio.liketoknowit.publishers

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.databinding.RetailerListItemViewHolderBinding
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import org.koin.core.component.KoinComponent

class RetailerListItemViewHolder private constructor(
        private val viewBinding: ViewBinding
) :
        AbstractViewHolder<RetailerListItemViewHolder.Item>(viewBinding.root), KoinComponent {

    /**
     * The cast holds because the primary constructor is private and the secondary one always
     * passes a RetailerListItemViewHolderBinding.
     */
    val binding: RetailerListItemViewHolderBinding
        get() = viewBinding as RetailerListItemViewHolderBinding

    private lateinit var lifeCycleScope: LifecycleCoroutineScope

    /**
     * attachToRoot is false because the RecyclerView adds the row view itself.
     */
    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(RetailerListItemViewHolderBinding.inflate(inflater, parent, false))

    fun bind(item: Item?, context: Context, filterByViewModel: FilterByViewModel, isRetailer: Boolean) {
        binding.retailersNameCheck.text = item?.name
        // A recycled row still carries the previous item's listener. Dropping it first keeps the
        // isChecked restore below from adding or removing names in the selection sets.
        binding.retailersNameCheck.setOnCheckedChangeListener(null)
        if (isRetailer) {
            binding.retailersNameCheck.isChecked = filterByViewModel.selectedRetailers.contains(item?.name)
        } else {
            binding.retailersNameCheck.isChecked = filterByViewModel.selectedMediaTypes.contains(item?.name)
        }
        // The listener captures item and isRetailer from this bind, so it acts on this row's item
        // until the next bind replaces it.
        binding.retailersNameCheck.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isRetailer) {
                if (isChecked) {
                    binding.retailersNameCheck.typeface = ResourcesCompat.getFont(binding.retailersNameCheck.context, R.font.sofia_pro_bold)
                    binding.retailersNameCheck.setTextColor(ContextCompat.getColor(context, R.color.runway_text_color_text_stronger))
                    item?.name?.let {
                        filterByViewModel.selectedRetailers.add(it)
                    }
                    // Example with five retailers: checking the first makes size 1 and posts
                    // AllRetailerEvent(false). Checking the fifth makes size 5, equal to the full
                    // list, so the set is emptied. A null name adds nothing, so size is unchanged.
                    if (filterByViewModel.selectedRetailers.size == 1) {
                            MainBus.sBus.post(AllRetailerEvent(false))
                    } else if (filterByViewModel.selectedRetailers.size == filterByViewModel.advertisersSortedByName.value.size) {
                        // Every entry selected is treated as "all", so the explicit selection is dropped
                        filterByViewModel.selectedRetailers.clear()
                        MainBus.sBus.post(AllRetailerEvent(true))
                    }
                } else {
                    binding.retailersNameCheck.typeface = ResourcesCompat.getFont(binding.retailersNameCheck.context, R.font.sofia_pro_regular)
                    binding.retailersNameCheck.setTextColor(ContextCompat.getColor(context, R.color.runway_text_color_text_weak))
                    item?.name?.let {
                        filterByViewModel.selectedRetailers.remove(it)
                    }
                    // An empty set is reported as AllRetailerEvent(true), the same state the full
                    // selection above collapses into.
                    if (filterByViewModel.selectedRetailers.size == 0) {
                        MainBus.sBus.post(AllRetailerEvent(true))
                    }
                }
            } else {
                // Media types follow the retailer rules exactly, with mediaSortedByName as the
                // full list and AllMediaEvent on the bus.
                if (isChecked) {
                    binding.retailersNameCheck.typeface = ResourcesCompat.getFont(binding.retailersNameCheck.context, R.font.sofia_pro_bold)
                    binding.retailersNameCheck.setTextColor(ContextCompat.getColor(context, R.color.runway_text_color_text_stronger))
                    item?.name?.let {
                        filterByViewModel.selectedMediaTypes.add(it)
                    }
                    if (filterByViewModel.selectedMediaTypes.size == 1) {
                            MainBus.sBus.post(AllMediaEvent(false))
                    } else if (filterByViewModel.selectedMediaTypes.size == filterByViewModel.mediaSortedByName.value.size) {
                        filterByViewModel.selectedMediaTypes.clear()
                        MainBus.sBus.post(AllMediaEvent(true))
                    }
                } else {
                    binding.retailersNameCheck.typeface = ResourcesCompat.getFont(binding.retailersNameCheck.context, R.font.sofia_pro_regular)
                    binding.retailersNameCheck.setTextColor(ContextCompat.getColor(context, R.color.runway_text_color_text_weak))
                    item?.name?.let {
                        filterByViewModel.selectedMediaTypes.remove(it)
                    }
                    if (filterByViewModel.selectedMediaTypes.size == 0) {
                        MainBus.sBus.post(AllMediaEvent(true))
                    }
                }
            }
        }
    }

    fun setDelegates(lifeCycleDelegate: LifeCycleDelegate) {
        // lifeCycleScope is lateinit, so reading it before this call throws
        // UninitializedPropertyAccessException.
        lifeCycleScope = lifeCycleDelegate.viewOrLifeCycleOwner.lifecycleScope
    }

    override fun bind(item: Item?, context: Context) {

    }

    /**
     * A null name shows as empty text and is never added to or removed from a selection set.
     */
    class Item(var name: String?)

    /**
     * Lets generic list code build these rows through ViewHolderCreator without knowing the
     * concrete class.
     */
    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): RetailerListItemViewHolder {
            return RetailerListItemViewHolder(inflater, parent)
        }
    }
}
