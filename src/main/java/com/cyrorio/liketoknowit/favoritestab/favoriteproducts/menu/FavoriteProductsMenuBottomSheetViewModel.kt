/*
 * Backs the kebab menu for one saved product on the favorites screen. Every action reads the
 * current Wish from the shared item state flow, and most log a tracking event whose path starts
 * with menuPath. Removal checks the network, logs, then asks for confirmation; on confirm it
 * unwishes through WishCollectionViewModel, and removeProductFromList updates the delegate, shows
 * a toast and closes the sheet. Viewing and sharing close the sheet first and build a fallback
 * Product from the Wish fields when the Wish carries none.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts.menu

import android.view.View

import androidx.core.os.bundleOf

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.favoritestab.addtolist.AddToListBottomSheet
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.FavoriteProductsItem
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.SavedProductViewPost
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ShareTask
import com.cyrorio.liketoknowit.utilities.ToastFactory
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.model.Wish

import kotlinx.coroutines.flow.MutableStateFlow

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FavoriteProductsMenuBottomSheetViewModel(
    val item: MutableStateFlow<FavoriteProductsItem.Item>,
    private val bottomSheetDelegate: BottomSheetDelegate
) : KoinComponent {

    /**
     * Resolved lazily through Koin and handed to SavedProductViewPost for both viewing and
     * sharing.
     */
    private val ltksRepository: LtksRepository by inject()
    private val toastFactory: ToastFactory by inject()

    fun removeFavorite(view: View) {

        // Offline stops everything here, so no tracking event is logged and no dialog opens.
        if (!NetworkUtilities.isOnlineOrToast()) {
            return
        }

        // A lazy Koin delegate, so the view model is only resolved when the confirm callback first
        // uses it.
        val wishCollectionViewModel by inject<WishCollectionViewModel>()

        // Tracking is skipped for a null wish, but the dialog still opens; confirming then does
        // nothing because the callback needs a wish.
        if (item.value.wish != null) {
            EventTrackingManager.favoriteProductEvent(
                menuPath + "/remove-ltk",
                item.value.wish?.ltkWithPublisher?.publisher,
                item.value.wish
            )
        }

        YesNoMaybeDialog(view.context,
            rightButtonText = view.context.getString(R.string.ok),
            leftButtonText = view.context.getString(R.string.cancel),
            message = view.context.getString(
                R.string.are_you_sure_want_to_remove_X,
                this.item.value.wish?.product?.productDetails?.name ?: "this favorite"
            ),
            highlightButton = HighlightButton.RIGHT,
            runOnRight = {
                this.item.value.wish?.let {
                    // Nothing is removed unless the wish holds a product; the product's wish is
                    // set first so unWishForProduct receives it together with the product.
                    it.product?.apply {
                        wish = item.value.wish
                        wishCollectionViewModel.unWishForProduct(this)
                        removeProductFromList()
                    }
                }
            })
    }

    /**
     * Same flow as the View-based overload, for callers without a View.
     */
    fun removeFavorite() {

        if (!NetworkUtilities.isOnlineOrToast()) {
            return
        }

        val wishCollectionViewModel by inject<WishCollectionViewModel>()

        if (item.value.wish != null) {
            EventTrackingManager.favoriteProductEvent(
                menuPath + "/remove-ltk",
                item.value.wish?.ltkWithPublisher?.publisher,
                item.value.wish
            )
        }

        // Uses the home activity as the dialog context when one exists, otherwise the application
        // context.
        YesNoMaybeDialog(RsApplication.appBase.homeActivity ?: RsApplication.appContext,
            rightButtonText = RsApplication.appContext.getString(R.string.ok),
            leftButtonText = RsApplication.appContext.getString(R.string.cancel),
            message = RsApplication.appContext.getString(
                R.string.are_you_sure_want_to_remove_X,
                this.item.value.wish?.product?.productDetails?.name ?: "this favorite"
            ),
            highlightButton = HighlightButton.RIGHT,
            runOnRight = {
                this.item.value.wish?.let {
                    it.product?.apply {
                        wish = item.value.wish
                        wishCollectionViewModel.unWishForProduct(this)
                        removeProductFromList()
                    }
                }
            })
    }

    /**
     * Does nothing when the wish is null; otherwise it updates the delegate, shows the toast, then
     * closes the sheet, in that order.
     */
    private fun removeProductFromList() {
        val toastFactory by inject<ToastFactory>()
        this.item.value.wish?.let {
            bottomSheetDelegate.unWishForProduct(it)
            toastFactory.showMessage(RsApplication.appContext.getString(R.string.removed_from_favorites))
            bottomSheetDelegate.dismiss()
        }
    }

    fun addToList(view: View) {
        // Without a wish the sheet stays open; with one it closes before the add-to-list sheet
        // opens, which gets the wish under "WISH_KEY".
        this.item.value.wish?.let { wish ->
            dismiss(view)
            EventTrackingManager.favoriteProductEvent(
                menuPath + "/add-to-list",
                wish.ltkWithPublisher?.publisher,
                wish
            )

            KotlinExtensions.showComposableFragment(
                AddToListBottomSheet::class.java,
                bundleOf("WISH_KEY" to wish)
            )
        }
    }

    fun dismiss(view: View) {
        bottomSheetDelegate.dismiss()
    }

    fun viewPost(view: View) {
        // The sheet closes even when there is no wish to show.
        bottomSheetDelegate.dismiss()
        val wish: Wish = this.item.value.wish ?: return
        // If the wish has no product, a new Product is filled from the wish. For example,
        // productId "abc" with ltkId "" gives id "abc" and leaves ltkId untouched, because a blank
        // ltkId is never copied.
        val product: Product = wish.product ?: Product().also { product ->
            if (product.id.isBlank() && !wish.productId.isBlank()) {
                product.id = wish.productId
            }
            if (product.ltkId.isNullOrBlank() && wish.ltkId != null) {
                if (wish.ltkId?.isBlank() == true) {
                    // Do nothing
                } else {
                    product.ltkId = wish.ltkId
                }
            }
            product.wish = wish
        }
        SavedProductViewPost.openViewPost(
            wish,
            product,
            ltksRepository,
            {
                // The tracking event is passed as a callback, so when it fires is up to
                // openViewPost.
                EventTrackingManager.favoriteProductEvent(
                    menuPath + "/view-ltk",
                    wish.ltkWithPublisher?.publisher,
                    wish
                )
            })
    }

    fun shareFavorite(view: View) {
        bottomSheetDelegate.dismiss()

        val wish: Wish = this.item.value.wish ?: return

        // A blank productId on the wish becomes null here, so the share callback falls back to the
        // product's id.
        val productId: String? = if (wish.productId.isNotBlank()) wish.productId else null

        val product = wish.product ?: Product().also { product ->
            if (product.id.isBlank() && !wish.productId.isBlank()) {
                product.id = wish.productId
            }
            if (product.ltkId.isNullOrBlank() && wish.ltkId != null) {
                if (wish.ltkId?.isBlank() == true) {
                    // Do nothing
                } else {
                    product.ltkId = wish.ltkId
                }
            }
            product.wish = wish
        }
        EventTrackingManager.favoriteProductEvent(
            menuPath + "/share/product/start",
            wish.ltkWithPublisher?.publisher,
            wish
        )
        SavedProductViewPost.shareSavedProduct(wish, product, ltksRepository, { ltk ->
            val thisProductId: String? = productId ?: product.id.takeIf { it.isNotBlank() }
            ShareTask(ltk = ltk, productId = thisProductId)
        }) {
            // Runs when shareSavedProduct reports a failure and shows the "unable to share" toast.
            toastFactory.showMessage(RsApplication.appContext.getString(R.string.unable_to_share_this_product))
        }
    }

    companion object {
        /**
         * The prefix for every event path, for example ".../kebab-menu/remove-ltk" or
         * ".../kebab-menu/share/product/start".
         */
        private const val menuPath = "/page/favorites/products/product-cell/kebab-menu"
    }
}
