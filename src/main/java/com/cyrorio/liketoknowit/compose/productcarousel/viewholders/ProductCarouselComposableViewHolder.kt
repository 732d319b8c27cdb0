/*
 * Hosts a Compose product carousel inside a ComposeView that is reused as a list view holder.
 * bind(item, isRefreshing) decides whether to build a new ProductCarouselVM through the
 * companion's setProductCarouselVM or keep the current one, then setContent renders
 * ProductCarouselComposable with it. The first setContent call also attaches a lifecycle-bound
 * observer. When the recently shopped save result changes, that observer refetches the products,
 * swaps them into the current item, rebinds with refreshing on, and gives the VM a fresh random
 * id. The composition is disposed when the view is recycled and when the view tree's lifecycle is
 * destroyed.
 */
package com.cyrorio.liketoknowit.compose.productcarousel.viewholders

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductVM
import com.cyrorio.liketoknowit.compose.productcarousel.ProductCarouselComposable
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsViewModel
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.RecentlyShoppedProductsViewModel
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import models.PostV3
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import java.util.UUID

/**
 * itemsVisible is copied onto the carousel VM on every bind, so a change here only shows after the
 * next bind.
 */
class ProductCarouselComposableViewHolder(
    val composeView: ComposeView,
    private val owner: LifecycleOwner,
    var itemsVisible: Int = -1
) : AbstractViewHolder<ProductCarouselComposableViewHolder.Item>(composeView), KoinComponent {

    val followerViewModel: FollowerViewModel by inject()
    private val recentlyShoppedProductsViewModel: RecentlyShoppedProductsViewModel by inject()
    private val favoriteProductsViewModel: FavoriteProductsViewModel by inject()
    /**
     * Guards against attaching the LiveData observer more than once. Without it, every bind would
     * add another observer and trigger another fetch for each save result.
     */
    private var areObserversSet = false
    /**
     * Holds the item that last caused a VM rebuild. bind compares its id with the incoming item,
     * and the observer replaces its product list.
     */
    var item: Item? = null
    /**
     * Built only inside bind. setContent and the observer read it without checking, so bind must
     * run before either of them.
     */
    private lateinit var productCarouselVM: ProductCarouselVM
    /**
     * Read inside the composition, so it must be set before bind calls setContent.
     */
    var useGrayBackground = false

    class Item(var id: String,
               var showPublisher: Boolean,
               var showFavorite:Boolean,
               var ltksWithProduct: SnapshotStateList<LtkWithProduct> = mutableStateListOf(),
               var postV3: PostV3? = null
    )

    init {
        /**
         * Keeps the composition alive across detach and reattach while scrolling, and tears it
         * down only when the view tree's lifecycle is destroyed.
         */
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
    }

    private fun setObservers() {
        if (areObserversSet) return // only needs to be called once
        areObserversSet = true
        recentlyShoppedProductsViewModel.saveResultSource.observe(owner) {
            // Fetch Recently Shopped data and update item.ltksWithProduct when the save result changes
            favoriteProductsViewModel.fetchRecentlyShopped(
                    {
                        // The fetched list becomes a new snapshot list. If item is null, the bind
                        // that follows only clears the product item states.
                        item?.ltksWithProduct = it.toMutableStateList()
                        // Rebind with the updated item
                        bind(item, true)

                        // We also update the productCarouselVM.id
                        productCarouselVM.id.value = UUID.randomUUID().toString()
                    }
            )
        }
    }

    fun bind(item: Item?, isRefreshing: Boolean) {
        // Clear the product item states before binding
        followerViewModel.productItemStates.clear()

        item?.let {
            Timber.d("composition: vh: ProductCarouselComposableViewHolder bind() for (${bindingAdapterPosition})")
            // Example: the same id, not refreshing, and an existing VM means the VM is reused and
            // only itemsVisible and the content are reapplied. A different id, or isRefreshing
            // true, builds a new VM.
            if (isRefreshing || !::productCarouselVM.isInitialized || this.item?.id != it.id) { // Rebuild the VM only when needed
                this.item = it
                // Ensure that this vh fills the width of the parent
                UIUtilities.setFullSpan(this)
                // A 110.dp product image overrides the 200.dp default. The favorite diameter and
                // icon keep their 28.dp and 14.dp defaults.
                productCarouselVM = setProductCarouselVM(it, owner, 110.dp) { ltkWithProduct, isFavorited -> favoriteProduct(ltkWithProduct) }
            }
            productCarouselVM.itemsVisible = itemsVisible
            setContent()
        }
    }

    private fun setContent() {
        // setObservers has a guard internally and runs only once
        setObservers()
        // Each bind replaces the whole composition content with one that reads the current
        // productCarouselVM.
        composeView.setContent {
            LtkTheme() {
                Timber.d("composition: vh: product setContent{}")
                if (useGrayBackground) {
                    productCarouselVM.carouselVM.modifier = Modifier
                            .background(RunwayColors.baseGreyBlue50)
                            .padding(start = 8.dp, bottom = 15.dp)
                }
                ProductCarouselComposable(state = productCarouselVM)
            }
        }
    }

    override fun bind(item: Item?, context: Context) {
        // Not used; use the bind(item, isRefreshing) method that does not receive a Context.
    }

    override fun onViewRecycled() {
        // Drops this holder's composition when it is recycled. The next bind creates a new one
        // through setContent.
        composeView.disposeComposition()
    }

    companion object {
        /**
         * A single state object in the companion, shared as the initial product by every ProductVM
         * that setProductCarouselVM builds.
         */
        val emptyLtkWithProduct = mutableStateOf(LtkWithProduct(LtkWithPublisher(), Product()))
        fun setProductCarouselVM(item: Item, owner:LifecycleOwner, productImageSide: Dp = 200.dp, favoriteDiameter:Dp = 28.dp, favoriteImageSide: Dp = 14.dp,  favoriteProduct: (favoriteProductsPassedByReference: MutableState<LtkWithProduct>, hasUnsavedChangesPassedByReference: MutableState<Boolean>) -> Unit ):ProductCarouselVM {
            // The VM's id state starts from the item id.
            val s = ProductCarouselVM(id = mutableStateOf(item.id),
                    carouselVM = CarouselVM(), item)
            // A click opens the product card with the tapped product's id, the feed, and its LTK's
            // products. A null product list becomes an empty list.
            val productVM = ProductVM(emptyLtkWithProduct, onClick = { product, feed ->
                ScreenNavigation.productCardXState.value.showProductCard(
                        ShowProductCardCarouselEvent(
                                Products((product.ltk.products ?: listOf()).toMutableList()),
                                product.product.id,
                                feed,
                                0,
                                false))
            })
            // Passes the item's snapshot list, the publisher and favorite flags, and the sizes
            // through to the VM, which is returned to the caller.
            s.setProductCarouselItems(
                    ltksWithProduct = item.ltksWithProduct,
                    highlightedProduct = "",
                    isAvatarVisible = item.showPublisher,
                    productVM, owner, item.showFavorite, productImageSide,
                    favoriteDiameter = favoriteDiameter,
                    favoriteImageSide = favoriteImageSide,
                    onClick = favoriteProduct)
            return s
        }
    }
    private fun favoriteProduct(favoriteProduct: MutableState<LtkWithProduct>) {

    }
}
