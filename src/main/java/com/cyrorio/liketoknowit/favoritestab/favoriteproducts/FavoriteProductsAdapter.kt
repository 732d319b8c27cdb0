/*
 * Shows the favorited wishes held by an injected FavoriteProductsViewModel as swipe-to-reveal
 * rows. A call to update(data) ends the loader, fetch and refresh states, then diffs the rows on
 * screen against the view model's current list and sends only the changes to the RecyclerView.
 * Each bound row gets a PriceHistory built from its wish. The ViewBinderHelper keeps the open or
 * closed swipe state for each row.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.ViewBinderHelper
import com.cyrorio.liketoknowit.databinding.FavoriteProductsItemBinding
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.FetchDelegate
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.utilities.Updatable
import com.cyrorio.liketoknowit.wishcollection.model.PriceHistory
import com.cyrorio.liketoknowit.wishcollection.model.Wish

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FavoriteProductsAdapter(
    private val fetchDelegate: FetchDelegate,
    private val bottomSheetDelegate: BottomSheetDelegate
) : RecyclerView.Adapter<FavoriteProductsItemViewHolder>(), Updatable<List<Any?>>,
    RecyclerViewLoader.Delegate, KoinComponent {

    private val favoriteProductsViewModel: FavoriteProductsViewModel by inject()
    private lateinit var recyclerView: RecyclerView
    /**
     * The lambda reads recyclerView only when the loader asks for it, so the loader must not use
     * it before onAttachedToRecyclerView sets the lateinit field, or that read throws.
     */
    override val loader = RecyclerViewLoader(this) { recyclerView }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Snapshot of the last list sent to the RecyclerView, used as the old side of each diff.
     */
    private val wishesOnScreen = mutableListOf<Wish>()
    val viewBinderHelper: ViewBinderHelper = ViewBinderHelper()

    init {
        // With this set, opening one row's swipe layout closes whichever other row is open.
        viewBinderHelper.setOpenOnlyOne(true)
    }

    fun isLoading(): Boolean = loader.isLoading

    /**
     * Clears all three loading signals before redrawing, so spinners stop even when the list has
     * not changed.
     */
    override fun update(data: List<Any?>) {
        loader.stopLoading()
        fetchDelegate.setFetching(false)
        fetchDelegate.onRefreshingStateChanged(false)
        update()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteProductsItemViewHolder {
        val binding = FavoriteProductsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return FavoriteProductsItemViewHolder(binding, bottomSheetDelegate)
    }

    override fun onBindViewHolder(holder: FavoriteProductsItemViewHolder, position: Int) {
        // Binds only valid indexes: with 3 wishes the range is 0..2; with none it is 0..-1, which
        // is empty, so the row stays unbound.
        if (position in 0..(favoriteProductsViewModel.data.size - 1)) {
            val wish = favoriteProductsViewModel.data[position]
            // When currentPrice is null, the price falls back to the product details price.
            val priceHistory = PriceHistory(
                currency = wish.currency,
                price = wish.currentPrice ?: wish.product?.productDetails?.price,
                previousPrice = wish.previousPrice
            )

            holder.onBind(FavoriteProductsItemViewHolder.Item(wish, priceHistory))
            // The swipe state is keyed by the position string, so a row's open state stays with
            // its position, not with its wish.
            viewBinderHelper.bind(holder.binding.swipeToRevealLayout,
                position.toString()
            )
        }

    }

    override fun getItemCount(): Int = favoriteProductsViewModel.data.size

    fun update() {
        // The diff must run before the snapshot is replaced, because it compares the old snapshot
        // with the new data.
        val diffResult = DiffUtil.calculateDiff(FavoritesDiffCallback(wishesOnScreen, favoriteProductsViewModel.data))
        wishesOnScreen.clear()
        wishesOnScreen.addAll(favoriteProductsViewModel.data)
        diffResult.dispatchUpdatesTo(this)
    }
}
