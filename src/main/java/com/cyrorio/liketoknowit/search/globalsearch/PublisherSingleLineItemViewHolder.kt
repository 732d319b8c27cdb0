/*
 * Binds one publisher row in search results. bind builds a data-binding view model from the Item,
 * sets up the follow button with the item's publisher, delegate and follow callback, and installs
 * a row click handler. The caller supplies all data and callbacks through Item.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.databinding.ListItemGlobalSearchSingleLinePublisherBinding
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.UIUtilities

import org.koin.core.component.KoinComponent

/**
 * Publisher viewholder for a single line item
 *
 * @property binding: ListItemGlobalSearchSingleLinePublisherBinding reference layout file
 */
class PublisherSingleLineItemViewHolder(private val binding: ListItemGlobalSearchSingleLinePublisherBinding) : RecyclerView.ViewHolder(binding.root), KoinComponent {

    /**
     * Each call replaces the view model, follow setup and click listener, so a recycled holder
     * drops the previous row's publisher and callbacks.
     */
    fun bind(item: Item) {
        binding.viewModel = PublisherSingleLineItemViewModel(item)

        val followButton = binding.followButton
        // When the caller gives no onPublisherFollow, Item's default lambda returns null.
        followButton.init(item.publisher, item.followPublisherDelegate, false, onFollow = item.onPublisherFollow)

        // On click, the item's own callback runs first, then the soft keyboard is hidden, then a
        // PublisherSelectedEvent for the same publisher is posted on the main bus for other
        // listeners.
        binding.itemView.setOnClickListener {
            item.onPublisherClick(item.publisher)
            UIUtilities.hideSoftInputForView(binding.root.context)
            MainBus.sBus.post(PublisherSelectedEvent(item.publisher))
        }
    }

    /**
     * View holder data model
     *
     * @property publisher: Publisher
     * @property imageUrl: String
     * @property displayName: String
     * @property followPublisherDelegate: FollowPublisherDelegate
     * @property onPublisherClick: (Publisher) -> Unit
     * @property onPublisherFollow () -> String?
     */
    class Item(
            val publisher: Publisher,
            val imageUrl: String,
            val displayName: String,
            val followPublisherDelegate: FollowPublisherDelegate,
            val onPublisherClick: (Publisher) -> Unit,
            val onPublisherFollow: () -> String? = { null }
    )
}
