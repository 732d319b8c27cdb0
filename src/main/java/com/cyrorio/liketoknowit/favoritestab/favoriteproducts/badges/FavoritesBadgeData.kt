/*
 * Fixes the BadgeData key for each favorites badge: products are added as a count string, posts
 * are removed by post id, and lists are added or removed by name. Each clear empties its key.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts.badges

import com.cyrorio.liketoknowit.app.badges.data.BadgeData
import com.cyrorio.liketoknowit.discover.model.Ltk

/**
 * The badges of the favorites tabs: saved products with news (a count), saved posts and lists
 * that changed since the user last looked.
 */
object FavoritesBadgeData {

    /**
     * The count goes in as the given string, without parsing.
     */
    fun addProduct(count: String) = BadgeData.add(BadgeData.FAVORITES_PRODUCTS_BADGE_KEY, count)

    fun clearProducts() = BadgeData.clear(BadgeData.FAVORITES_PRODUCTS_BADGE_KEY)

    fun removePost(ltk: Ltk) = BadgeData.remove(BadgeData.FAVORITES_POSTS_BADGE_KEY, ltk.id)

    fun clearPosts() = BadgeData.clear(BadgeData.FAVORITES_POSTS_BADGE_KEY)

    fun addListToMyLists(name: String) = BadgeData.add(BadgeData.FAVORITES_MY_LISTS_BADGE_KEY, name)

    fun removeListFromMyLists(name: String) = BadgeData.remove(BadgeData.FAVORITES_MY_LISTS_BADGE_KEY, name)

    fun clearMyLists() = BadgeData.clear(BadgeData.FAVORITES_MY_LISTS_BADGE_KEY)
}
