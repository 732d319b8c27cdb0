/*
 * Loads the recently shopped products and turns them into a product carousel state that Compose
 * can observe. fetchData asks the injected RecentlyShoppedProductsViewModel for the list and
 * routes it through a NotifyDelegate. It keeps only the LtkWithProduct entries and hands them to
 * setRecentlyShoppedList, which rebuilds state from them. state and isVisible are the shared
 * outputs, and a save result observed on the latest FragmentActivity triggers the same refetch.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetch
import com.cyrorio.liketoknowit.compose.page.notify
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.FavoriteVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductVM
import com.cyrorio.liketoknowit.compose.productcarousel.viewholders.ProductCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.productcarousel.viewmodels.ProductCarouselVM
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.influencercarousel.delegates.NotifyDelegate
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.RecentlyShoppedProductsViewModel
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import java.util.UUID

data class RecentlyShoppedFetcher(val owner: LifecycleOwner) : IFetch, KoinComponent {
    /**
     * Placeholder carousel with random ids and an empty product list; setRecentlyShoppedList
     * assigns a new instance here, so readers must reread this property rather than keep the first
     * object.
     */
    var state = ProductCarouselVM(
        mutableStateOf(UUID.randomUUID().toString()),
        CarouselVM(),
        ProductCarouselComposableViewHolder.Item(
            UUID.randomUUID().toString(),
            showFavorite = false,
            showPublisher = false,
            ltksWithProduct = mutableStateListOf()
        )
    )
    /**
     * Starts false and is only ever raised to true, on the first non-empty result.
     */
    var isVisible = mutableStateOf(false)

    private val recentlyShoppedProductsViewModel: RecentlyShoppedProductsViewModel by inject()
    override var stopComposition = androidx.compose.runtime.mutableStateOf(false)
    override val refreshKey1 = mutableStateOf(UUID.randomUUID().toString())

    init {
        // Refetch whenever a save result comes in for the current activity
        val activity = RsApplication.appBase.latestActivity
        // The observer is registered only when the latest activity is a FragmentActivity at
        // construction time; otherwise no save result triggers a refetch, and the observer's
        // lifetime follows that activity, not owner.
        if (activity is FragmentActivity) {
            activity.lifecycleScope.launch {
                recentlyShoppedProductsViewModel.saveResultSource.observe(activity) { fetchData {} }
            }
        }
    }

    /**
     * runWhenDone receives the full delivered list, including entries that are not LtkWithProduct,
     * after state and isVisible have been updated.
     */
    override fun fetchData(runWhenDone: (List<Any?>) -> Unit) {
        fetchData(owner, notify { data ->
            val recentlyShopped = data.filterIsInstance<LtkWithProduct>().toMutableStateList()
            setRecentlyShoppedList(recentlyShopped)
            // A later empty result does not hide the carousel again.
            if (!isVisible.value) isVisible.value = recentlyShopped.isNotEmpty()
            runWhenDone(data)
        })
    }

    private fun fetchData(
        owner: LifecycleOwner,
        notifyDelegate: NotifyDelegate
    ) {
        // Reports the whole list as one change with 0 and the list size, e.g. three products give
        // 0 and 3.
        recentlyShoppedProductsViewModel.fetchRecentlyShoppedProductsRx(owner) { list ->
            notifyDelegate.notifyChange(
                NotifyType.RECENTLY_SHOPPED,
                0,
                list.size,
                list
            )
        }
    }

    /**
     * Builds a fresh ProductCarouselVM whose id comes from item; the first entry's ltk and product
     * seed the generic ProductVM, with a fake ltk and an empty Product when the list is empty.
     */
    private fun setRecentlyViewedComposableVM(
        ltksWithProduct: SnapshotStateList<LtkWithProduct>, item: ProductCarouselComposableViewHolder.Item,
        owner: LifecycleOwner, favoriteVM: FavoriteVM
    ): ProductCarouselVM {
        val titleVM = CarouselVM()
        val carouselVM = ProductCarouselVM(id = mutableStateOf(item.id), titleVM, item)
        val productWithLtk = LtkWithProduct(
            ltksWithProduct.firstOrNull()?.ltk ?: LtkWithPublisher.Companion.createFakeLtkWithPublisher(),
            ltksWithProduct.firstOrNull()?.product ?: Product()
        ).also {
            // Sets that ltk's products to every entry's product, e.g. three entries give a
            // three-product list.
            it.ltk.products = ltksWithProduct.map { ltkWithProduct -> ltkWithProduct.product }
        }
        val productWithLtkState = mutableStateOf<LtkWithProduct>(productWithLtk)

        val productVM = ProductVM(productWithLtkState, onClick = { i, b -> })
        // The FavoriteVM is pointed at the new carousel and takes its visibility from
        // item.showFavorite, which defaultRecentlyViewedItem sets to false.
        favoriteVM.isFavoriteVisible().value = item.showFavorite
        favoriteVM.productCarouselVM = carouselVM
        favoriteVM.onClick = { i, b -> }
        carouselVM.setProductCarouselItems(
            ltksWithProduct = ltksWithProduct,
            highlightedProduct = "",
            isAvatarVisible = item.showPublisher,
            genericProductVM = productVM,
            owner = owner,
            isFavoriteVisible = item.showFavorite,
            productImageSide = 125f.dp,
            favoriteDiameter = 28f.dp,
            favoriteImageSide = 14f.dp,
            onClick = { i, b -> })
        return carouselVM
    }

    /**
     * Wraps the entries that are LtkWithProduct in an item with a new random id on each call, so
     * every rebuild gets a different carousel id.
     */
    private fun defaultRecentlyViewedItem(items: List<Any?>): ProductCarouselComposableViewHolder.Item {
        return ProductCarouselComposableViewHolder.Item(
            UUID.randomUUID().toString(),
            showFavorite = false,
            showPublisher = false,
            ltksWithProduct = items.map { it as? LtkWithProduct }.filterNotNull().toMutableStateList()
        )
    }

    private fun setRecentlyShoppedList(ltksWithProduct: SnapshotStateList<LtkWithProduct>) {

        // A synthetic ltk grouping all products, used only to build the FavoriteVM; productIds holds
        // the product ids, e.g. three products give three ids.
        val productWithLtk = LtkWithProduct(
            LtkWithPublisher(
                Ltk(
                    productIds = ltksWithProduct.map { it.product.id },
                    publisherId = ltksWithProduct.firstOrNull()?.ltk?.publisher?.profile?.id
                ),
                ltksWithProduct.firstOrNull()?.ltk?.publisher
            ).also {
                it.products =ltksWithProduct.map { ltkWithProduct -> ltkWithProduct.product }
            },
            ltksWithProduct.firstOrNull()?.product ?: Product()
        )

        // An empty list keeps the previous state, so a refetch that finds nothing leaves the last
        // carousel in place.
        if (ltksWithProduct.isNotEmpty()) {
            state = setRecentlyViewedComposableVM(ltksWithProduct,
                defaultRecentlyViewedItem(ltksWithProduct),
                owner,
                FavoriteVM.getFavoriteVM(productWithLtk)
            )
        }
    }
}
