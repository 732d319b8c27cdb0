/*
 * Drives the product card overlay with a Compose visibility flag and a container view model that
 * holds the products, the LTKs and the selected product id. Callers enter through showProductCard
 * with either a carousel event or a single LTK-product pair. Each overload turns its input into a
 * Products list, a selected id, a primary LtkWithPublisher and an LTK list, then passes them to
 * the four-argument updateProductCard. That method builds a new container while the card is hidden
 * and only switches the selection while it is visible. showProductCard sets visibility afterwards,
 * and hideProductCard clears visibility and empties the container's data.
 */
package com.cyrorio.liketoknowit.compose.productcardnew.viewmodels

import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.fragmentcontainer.viewmodels.ProductCardFragmentContainerVM
import com.cyrorio.liketoknowit.discover.api.model.Products
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.productcard.CarouselData
import com.cyrorio.liketoknowit.productcard.ShowProductCardCarouselEvent
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class ProductCardXVM : KoinComponent {

    /**
     * Assigned only in the hidden branch of the four-argument updateProductCard, and only when the
     * latest activity is a FragmentActivity, so code that may run earlier must check isInitialized
     * as hideProductCard does.
     */
    lateinit var productProductCardFragmentContainerVM: ProductCardFragmentContainerVM

    val videoManager: VideoManager by inject()

    val isVisible = mutableStateOf(false)

    fun hideProductCard() {
        if(isVisible.value) {
            isVisible.value = false
        }

        if(::productProductCardFragmentContainerVM.isInitialized) {
            productProductCardFragmentContainerVM.ltksWithPublisher = ArrayList()
            productProductCardFragmentContainerVM.products = Products()
        }
    }

    fun updateProductCard(ltkWithProduct: LtkWithProduct) {
        // A pair without an LTK throws here, before any state is touched.
        val ltkWithPublisher = ltkWithProduct.ltk!!
        val productId = ltkWithProduct.product.id
        var products = Products()
        val ltksWithPublisher = mutableListOf(ltkWithPublisher)
        if (ltkWithPublisher.products != null) {
            products = Products(ltkWithPublisher.products as MutableList<Product>)
        }
        if(products.products.isNotEmpty()) {
            val productIndex = products.products.indexOfFirst {
                // The id match ignores case, so a list entry "abc" matches a selected id "ABC",
                // and the first match wins.
                it.id.equals(productId, true)
            }
            if (productIndex >= 0) {
                // The selected pair's own product takes that slot, so order is kept; with no match
                // the list is left as is while the selection still names the id.
                products.products[productIndex] = ltkWithProduct.product
            }
        } else {
            // No products on the LTK: show the selected product on its own
            products = Products(mutableListOf(ltkWithProduct.product))
            products.products.last().isGiftGuideProduct = ltkWithProduct.product.isGiftGuideProduct
        }

        Timber.tag("GenChatProductDetailsTrace").d(
            "ProductCardXVM.updateProductCard ltkId=%s selectedProduct=%s products=%d withDetailsId=%d withDetails=%d",
            ltkWithPublisher.ltk.id,
            productId,
            products.products.size,
            products.products.count { !it.productDetailsId.isNullOrBlank() },
            products.products.count { it.productDetails != null },
        )

        updateProductCard(products, productId, ltkWithPublisher, ltksWithPublisher)
    }

    fun updateProductCard(products: Products, productId: String, ltkWithPublisher: LtkWithPublisher, ltks: List<LtkWithPublisher>) {
        Timber.tag("GenChatProductDetailsTrace").d(
            "ProductCardXVM.handoff ltkId=%s productId=%s products=%d withDetailsId=%d withDetails=%d isVisible=%s",
            ltkWithPublisher.ltk.id,
            productId,
            products.products.size,
            products.products.count { !it.productDetailsId.isNullOrBlank() },
            products.products.count { it.productDetails != null },
            isVisible.value,
        )
        // When hidden, a fresh container is built from these inputs. When visible, the existing
        // products and LTK list stay and only the selection moves, so a repeat call while shown
        // does not swap the data.
        if (!this.isVisible.value) {
            val latestActivity = RsApplication.appBase.latestActivity
            if(latestActivity is FragmentActivity) {
                productProductCardFragmentContainerVM = ProductCardFragmentContainerVM(
                    products = products,
                    ltksWithPublisher = ltks.toMutableList(),
                    selectedProduct = mutableStateOf(productId)
                )
            }
        } else {
            productProductCardFragmentContainerVM.selectedProduct.value = productId
        }

        val carouselData = CarouselData()

        // The like fields come from the LTK's like only when isLiked() is true; otherwise, or when
        // like is null, they are empty strings.
        carouselData.likeNetwork = if(ltkWithPublisher.isLiked()) {
            ltkWithPublisher.like?.network ?: ""
        } else {
            ""
        }

        carouselData.likeType = if(ltkWithPublisher.isLiked()) {
            ltkWithPublisher.like?.likeType ?: ""
        } else {
            // No Like Type
            ""
        }

        carouselData.ltkId = ltkWithPublisher.ltk.id ?: ""
        // This counts the LTK's product ids, not the products passed in; a null id list gives 0.
        carouselData.productCount = ltkWithPublisher.ltk.productIds?.size ?: 0
        carouselData.publisherId = ltkWithPublisher.publisher?.profile?.id ?: ""
    }

    fun showProductCard(event: ShowProductCardCarouselEvent) {
        // The update runs before the flag is set, so on first show the card still reads as hidden
        // and a container is created.
        updateProductCard(event)
        this.isVisible.value = true
    }

    fun showProductCard(ltkWithProduct: LtkWithProduct) {
        updateProductCard(ltkWithProduct)
        this.isVisible.value = true
    }

    fun updateProductCard(event: ShowProductCardCarouselEvent) {
        // If the event has no LTK pairs, one blank LtkWithPublisher is both the primary LTK and
        // the whole list.
        var ltkWithPublisher = LtkWithPublisher()
        var ltksWithPublisher = mutableListOf(ltkWithPublisher)
        if (event.ltksWithProduct.isNotEmpty()) {
            // The list is non-empty, so getOrNull(0) finds an element; the fake fallback covers a
            // first entry whose ltk is null.
            ltkWithPublisher = event.ltksWithProduct.getOrNull(0)?.ltk ?: LtkWithPublisher.createFakeLtkWithPublisher()
            // Entries without an LTK are dropped, so this list can be shorter than the event's, or
            // empty, while the primary LTK is a fake one.
            ltksWithPublisher = event.ltksWithProduct.mapNotNull { it.ltk }.toMutableList()
        }
        updateProductCard(
            products = event.products,
            productId = event.productId,
            ltkWithPublisher = ltkWithPublisher,
            ltks = ltksWithPublisher
        )
    }

}
