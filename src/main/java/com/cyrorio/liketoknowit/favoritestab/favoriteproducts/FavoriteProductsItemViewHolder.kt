/*
 * Binds one favorite product row. It builds a fresh FavoriteProductsItemViewModel from the wish
 * and its price history, then binds the publisher header with click handlers that send tracking
 * events. Item is the plain pair of wish and price history that the adapter passes in.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import androidx.compose.runtime.mutableStateOf
import androidx.recyclerview.widget.RecyclerView

import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.databinding.FavoriteProductsItemBinding
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.wishcollection.model.PriceHistory
import com.cyrorio.liketoknowit.wishcollection.model.Wish

class FavoriteProductsItemViewHolder(
    val binding: FavoriteProductsItemBinding,
    private val bottomSheetDelegate: BottomSheetDelegate
) : RecyclerView.ViewHolder(binding.root) {

    fun onBind(item: Item) {
        // A new view model is built on every bind, so no state carries over from a recycled row.
        // The view model reads the list row form of the item; the row's price history carries over.
        binding.viewModel = FavoriteProductsItemViewModel(FavoriteProductsItem.Item(bindingAdapterPosition, null, item.wish, item.wish?.ltkWithPublisher?.publisher,
            mutableStateOf(item.priceHistory?.let { models.PriceHistory(pricePercentChange = item.wish?.pricePercentChange, currency = it.currency, currentPrice = it.price, previousPrice = it.previousPrice) })), bottomSheetDelegate)

        // A wish with no publisher shows an empty Publisher(ProfileLegacy()). The last two
        // callbacks both log the handle event.
        binding.publisherView.bind(
            item.wish?.ltkWithPublisher?.publisher ?: Publisher(ProfileLegacy()),
            true,
            { avatarClickedEvent(item) },
            { usernameClickedEvent(item) },
            { usernameClickedEvent(item) }
        )

        // Applies the data binding now rather than on the next frame, so a recycled row is never
        // measured or drawn with the previous wish's data.
        binding.executePendingBindings()
    }

    private fun avatarClickedEvent(item: FavoriteProductsItemViewHolder.Item) {
        // The event uses the publisher the view was just bound with, which may be the empty
        // fallback.
        AmplitudeTrackingManager.favoriteProductEvent("/page/favorites/products/product-cell/publisher-avatar", binding.publisherView.publisher, item.wish)
    }

    private fun usernameClickedEvent(item: FavoriteProductsItemViewHolder.Item) {
        AmplitudeTrackingManager.favoriteProductEvent("/page/favorites/products/product-cell/publisher-handle", binding.publisherView.publisher, item.wish)
    }

    /**
     * Both fields default to null, and onBind handles a missing wish or price history with safe
     * calls.
     */
    class Item(val wish: Wish? = null,
               val priceHistory: PriceHistory? = null)
}
