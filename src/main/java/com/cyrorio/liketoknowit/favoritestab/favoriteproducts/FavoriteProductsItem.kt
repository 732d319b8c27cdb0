package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import models.PriceHistory

/**
 * A row of the saved products list.
 */
object FavoriteProductsItem {

    /**
     * The row at [index]: the saved [wish], the creator it was saved from, its price history and
     * the search the list is filtered by; [composeView] is where the row draws.
     */
    data class Item(
        val index: Int,
        val composeView: ComposeView?,
        var wish: Wish?,
        var publisher: Publisher?,
        var priceHistory: MutableState<PriceHistory?> = mutableStateOf(null),
        val searchQuery: String = "",
    )
}
