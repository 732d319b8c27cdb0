/*
 * Lets a carousel row holder register itself under each product id it shows.
 */
package com.cyrorio.liketoknowit.feed.following.delegates

import com.cyrorio.liketoknowit.feed.following.ui.viewholders.FollowingProductsViewHolder

interface FollowingAdapterDelegate {
    fun putFeedProductViewHolder(productId: String, holder: FollowingProductsViewHolder)
}
