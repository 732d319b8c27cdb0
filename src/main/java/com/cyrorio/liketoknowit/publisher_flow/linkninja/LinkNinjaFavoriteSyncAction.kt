package com.cyrorio.liketoknowit.publisher_flow.linkninja

import com.cyrorio.liketoknowit.publisher_flow.api.response.Favorite

/**
 * What the product sheet does next to show whether the product is among the creator's
 * favorites.
 */
sealed interface LinkNinjaFavoriteSyncAction {
    /** Shows [favorite] as the product's favorite, or the product as not favorited when null. */
    data class ApplyFavorite(val favorite: Favorite?) : LinkNinjaFavoriteSyncAction

    /** Loads the favorites of these products. */
    data class FetchFavorites(val productIds: List<String>) : LinkNinjaFavoriteSyncAction

    /** Nothing to do. */
    data object NoOp : LinkNinjaFavoriteSyncAction
}
