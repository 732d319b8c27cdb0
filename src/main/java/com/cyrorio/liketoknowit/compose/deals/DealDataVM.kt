/*
 * Holds, as Compose state, everything the deals page shows, and passes itself to the Koin-provided
 * DealsViewModel, which does the fetching and the navigation. The creators' and the retailers'
 * carousels are kept in two parallel sets of lists (carousels, deal products, product details,
 * profiles and paging meta), and the opened carousel has a third set. The lookup helpers turn a
 * carousel's ids into those objects by scanning these lists. setContext must be called before a
 * product card can open, and onDealSelected must run before fetchDealProducts so that the right
 * carousel and an empty first page are in place.
 */
package com.cyrorio.liketoknowit.compose.deals

import android.content.Context

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.compose.cart.data.ProductDetails
import com.cyrorio.liketoknowit.compose.composenavigation.viewmodels.interfaces.ICachedVM
import com.cyrorio.liketoknowit.compose.deals.data.DealCarousels
import com.cyrorio.liketoknowit.compose.deals.data.DealProducts
import com.cyrorio.liketoknowit.compose.deals.data.Meta
import com.cyrorio.liketoknowit.compose.deals.data.Profiles
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.notify.NotifyType

import kotlinx.coroutines.CoroutineScope

import org.koin.java.KoinJavaComponent

import java.util.UUID

/**
 * The deals page: the carousels of deals from the creators the user follows and from the best
 * selling retailers (each with the deal products, product details and profiles they refer to and
 * the cursor of their next page), and the carousel the user opened with its products.
 */
class DealDataVM : ICachedVM {

    val testTag = "dealsPage"

    /**
     * Resolved from Koin when the page object is built, so Koin must already be started with a
     * DealsViewModel definition.
     */
    private val dealsViewModel: DealsViewModel = KoinJavaComponent.get(DealsViewModel::class.java)

    /**
     * Null until setContext is called; until then onProductSelected does nothing.
     */
    private var context: Context? = null

    /** A new value makes the page fetch again. */
    val refreshKey: MutableState<String> = mutableStateOf(UUID.randomUUID().toString())

    val isRefresh = mutableStateOf(false)
    val isPullToRefreshActive = mutableStateOf(true)
    val isCreatorRefresh = mutableStateOf(false)
    val isRetailerRefresh = mutableStateOf(false)
    val isMoreLessDealCTAClicked = mutableStateOf(false)
    val isVisibleLiveJumpToCurrentDotButton = mutableStateOf(false)

    /** The page states of the retailers' and the creators' lists and of the opened carousel (3: nothing to show). */
    val pageState = mutableStateOf(0)
    val pageCreatorsState = mutableStateOf(0)
    val pageStateForRetailer = mutableStateOf(0)

    var mainLazyListState: LazyListState = LazyListState()
    val nestedLazyListState: MutableMap<Int, LazyListState> = mutableMapOf()

    /**
     * The creator lists are read only by the helpers with Creators in their names; the retailer
     * lists below are read by the others.
     */
    val dealCreatorsCarousels: MutableState<List<DealCarousels>> = mutableStateOf(arrayListOf())
    val dealCreatorsProducts: MutableState<List<DealProducts>> = mutableStateOf(arrayListOf())
    val dealCreatorsProductDetails: MutableState<List<ProductDetails>> = mutableStateOf(arrayListOf())
    val dealCreatorsProfiles: MutableState<List<Profiles>> = mutableStateOf(arrayListOf())
    val metaCreators: MutableState<Meta?> = mutableStateOf(null)

    val dealRetailerCarousels: MutableState<List<DealCarousels>> = mutableStateOf(arrayListOf())
    val dealProducts: MutableState<List<DealProducts>> = mutableStateOf(arrayListOf())
    val dealProductDetails: MutableState<List<ProductDetails>> = mutableStateOf(arrayListOf())
    val dealProfiles: MutableState<List<Profiles>> = mutableStateOf(arrayListOf())
    val metaRetailer: MutableState<Meta?> = mutableStateOf(null)

    val selectedIsCreators = mutableStateOf(false)
    /**
     * The default carousel has every id null, so fetchDealProducts before any selection sends an
     * empty id array.
     */
    val selectedDealCarousels: MutableState<DealCarousels> = mutableStateOf(DealCarousels())
    val selectedDealProducts: MutableState<List<DealProducts>> = mutableStateOf(arrayListOf())
    val selectedDealProductDetails: MutableState<List<ProductDetails>> = mutableStateOf(arrayListOf())
    val selectedDealProfiles: MutableState<List<Profiles>> = mutableStateOf(arrayListOf())

    /** Opens the post a deal product was shared in, at that product. */
    val onPublisherSelected: (LifecycleOwner, Product) -> Unit = { owner, product ->
        dealsViewModel.openLtkWithSelectedProduct(owner, product)
    }

    /** Opens the product card of [Product] among the carousel's products. */
    val onProductSelected: (LifecycleOwner, Product, List<Product>) -> Unit = { owner, product, products ->
        context?.let { dealsViewModel.openProductCard(owner, product, products, it) }
    }

    /** Opens the shop of the creator with the given profile id. */
    val onCreatorShopSelected: (LifecycleOwner, String) -> Unit = { _, profileId ->
        dealsViewModel.openCretorShop(profileId)
    }

    /** Opens a carousel: its products are fetched page by page from the first one. */
    val onDealSelected: (DealCarousels, Boolean) -> Unit = { dealCarousels, isCreators ->
        selectedDealCarousels.value = dealCarousels
        selectedIsCreators.value = isCreators
        selectedDealProducts.value = arrayListOf()
        selectedDealProductDetails.value = arrayListOf()
        selectedDealProfiles.value = arrayListOf()
        pageStateForRetailer.value = 0
        dealsViewModel.setMeta(null)
    }

    /**
     * Keeps the context for onProductSelected, which needs one to open a product card.
     */
    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * Fetches the next page of the creators' ([NotifyType.PROFILE]) or the retailers' carousels;
     * [notifyDelegate] is told of it.
     */
    fun fetchData(coroutineScope: CoroutineScope, notifyDelegate: DealNotifyDelegate, notifyType: NotifyType) {
        // Passes this object itself, along with the scope and the delegate, to
        // DealsViewModel.fetchDeals, which does the work.
        dealsViewModel.fetchDeals(this, coroutineScope, notifyDelegate, notifyType)
    }

    /** Fetches both kinds of carousels again from their first page. */
    fun refreshData() {
        // No request is sent here; the new key is what restarts the fetch, and a fresh random UUID
        // always differs from the old key.
        isRefresh.value = true
        refreshKey.value = UUID.randomUUID().toString()
    }

    /** Fetches the next page of the opened carousel's products. */
    fun fetchDealProducts(coroutineScope: CoroutineScope, notifyDelegate: DealNotifyDelegate) {
        val carousel = selectedDealCarousels.value
        // A creator carousel is fetched by its sourceId and a retailer carousel by its retailerId;
        // a null id leaves the array empty.
        val sourceId = if (selectedIsCreators.value) carousel.sourceId else carousel.retailerId
        dealsViewModel.fetchDealProducts(
            coroutineScope,
            notifyDelegate,
            listOfNotNull(sourceId).toTypedArray(),
            selectedIsCreators.value
        )
    }

    /**
     * These are linear scans that return the first match or null; a null id matches an entry whose
     * id is also null.
     */
    fun fetchCreatorsProductByID(id: String?): DealProducts? = dealCreatorsProducts.value.firstOrNull { it.id == id }

    fun fetchProductByID(id: String?): DealProducts? = dealProducts.value.firstOrNull { it.id == id }

    /**
     * Keeps the order of ids, repeats duplicates and drops ids with no product, so ["a","x","a"]
     * with only "a" known gives [a, a].
     */
    fun fetchCreatorsProductsByID(ids: List<String>): List<DealProducts> = ids.mapNotNull { fetchCreatorsProductByID(it) }

    fun fetchProductsByID(ids: List<String>): List<DealProducts> = ids.mapNotNull { fetchProductByID(it) }

    fun fetchCreatorsProductDetailsByProductId(id: String?): ProductDetails? =
        dealCreatorsProductDetails.value.firstOrNull { it.id == id }

    fun fetchProductDetailsByProductId(id: String?): ProductDetails? = dealProductDetails.value.firstOrNull { it.id == id }

    fun fetchProductDetailsBySelectedProductId(id: String?): ProductDetails? =
        selectedDealProductDetails.value.firstOrNull { it.id == id }

    fun fetchCreatorsProfilesByProfileId(id: String?): Profiles? = dealCreatorsProfiles.value.firstOrNull { it.id == id }

    fun fetchProfilesByProfileId(id: String?): Profiles? = dealProfiles.value.firstOrNull { it.id == id }

    fun fetchProfilesByProductProfileId(id: String?): Profiles? = selectedDealProfiles.value.firstOrNull { it.id == id }
}
