package com.cyrorio.liketoknowit.search.globalsearch

import androidx.databinding.BaseObservable

import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate

import org.koin.core.component.KoinComponent

/**
 * Publisher single line item view model to be used for data binding
 *
 * @property imageUrl: String
 * @property displayName: String
 * @property followerPublisherDelegate: FollowPublisherDelegate
 */
class PublisherSingleLineItemViewModel(item: PublisherSingleLineItemViewHolder.Item) : BaseObservable(), KoinComponent {
    /**
     * Values are copied once from the item at construction; later changes to the item are not
     * reflected.
     */
    var imageUrl: String = item.imageUrl
    var displayName: String = item.displayName
    var followerPublisherDelegate: FollowPublisherDelegate = item.followPublisherDelegate
}
