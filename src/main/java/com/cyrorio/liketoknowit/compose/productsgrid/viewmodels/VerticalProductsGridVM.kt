/*
 * Builds and configures one product item view model per LtkWithProduct for a vertical product
 * grid, then syncs saved wish state in the background. Construction does all the work: init
 * creates each item view model with gift-guide display flags and only then starts the sync. The
 * sync hydrates wish state for the valid products on the IO scope and then refreshes every item's
 * favorite state on the main dispatcher. The item list is built once, so reassigning
 * ltksWithProduct later does not rebuild productItemStates.
 */
package com.cyrorio.liketoknowit.compose.productsgrid.viewmodels

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVM
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.getProductItemVM
import com.cyrorio.liketoknowit.wishcollection.api.hydrateSavedWishStateForProducts
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import common.CoroutineScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class VerticalProductsGridVM(
    var ltksWithProduct: SnapshotStateList<LtkWithProduct> = mutableStateListOf<LtkWithProduct>(),
    var owner: LifecycleOwner?,
    var columns: Int = 2,
    var padding: Dp = 5.dp,
    val onClick: (LtkWithProduct, List<LtkWithProduct>) -> Unit = { _, _ -> }
) : KoinComponent {

    // Resolved lazily by Koin, so the lookup first happens inside the background sync.
    private val wishListFetcher: WishListFetcher by inject()

    var productItemStates = mutableStateListOf<ProductItemVM>()
    var itemIndex = 0

    init {
        // Each item gets its position and the whole list, so onClick can report the tapped item
        // together with its siblings.
        ltksWithProduct.forEachIndexed { index, ltkWithProduct ->
            val productItemVMState = ltkWithProduct.getProductItemVM(
                productList = ltksWithProduct,
                onClick = onClick,
                isInGiftGuide = true,
                parentClassName = VerticalProductsGridVM::class.java.simpleName,
                index = index,
            )
            // Gift-guide look: the favorite is shown, follow, share and menu are hidden, the
            // profile can't be clicked and the image side is fixed at 175dp.
            productItemVMState.favoriteVM?.isFavoriteVisible()?.value = true
            productItemVMState.profileVM.followButtonVM.isFollowButtonVisible.value = false
            productItemVMState.profileVM.followButtonVM.isShareButtonVisible.value = false
            productItemVMState.profileVM.followButtonVM.isMenuButtonVisible.value = false
            productItemVMState.profileVM.followButtonVM.isShowViewProfileInMenu = false
            productItemVMState.profileVM.followButtonVM.canUnFollow = false
            productItemVMState.profileVM.isClickable.value = false
            productItemVMState.productImageSide.value = 175.dp
            productItemVMState.isInGiftGuide = true

            productItemStates.add(productItemVMState)
        }
        // Runs after every item view model is added, so the later refresh reaches all of them.
        syncWishStates()
    }

    private fun syncWishStates() {
        // Entries with no product or a blank id are dropped, and if none remain no coroutine is
        // launched.
        val products = ltksWithProduct.mapNotNull { it.product }
            .filter { it.id.isNotBlank() }
        if (products.isEmpty()) return
        CoroutineScope.ioScope.launch {
            // A failed hydration skips the favorite refresh
            try {
                wishListFetcher.hydrateSavedWishStateForProducts(products)
                // Hydration finishes on IO before this switch, so the favorite refresh on the main
                // thread reads the hydrated state.
                withContext(Dispatchers.Main) {
                    productItemStates.forEach { it.favoriteVM?.setIsAFavorite() }
                }
            } catch (_: Exception) { }
        }
    }
}
