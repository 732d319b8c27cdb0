/*
 * Records a product as recently shopped and loads the user's recently shopped products as LTK and
 * product pairs. A save goes through the product details repository, and its one-shot result is
 * relayed to observers of saveResultSource only when it succeeds. A load fetches the recently
 * shopped entities through Rx and maps them into fallback pairs from the response. It then asks
 * the recently shopped repository for the matching LTKs, resolves each entity's product by the
 * position of its id, and merges the results. Finally it hydrates saved wish state before handing
 * the list to the caller's callback.
 */
package com.cyrorio.liketoknowit.recentlyshoppedcarousel

import android.app.Application

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope

import com.cyrorio.liketoknowit.discover.LtksViewModel
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.productcard.ProductDetailsRepository
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.model.RecentlyShoppedProductEntity
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.model.RecentlyShoppedProductsList
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.api.hydrateSavedWishStateForProducts
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class RecentlyShoppedProductsViewModel(
    application: Application,
) : LtksViewModel<List<LtkWithProduct>>(application), KoinComponent {

    /**
     * Dependencies are resolved lazily through Koin on first use, so nothing is injected while the
     * view model is being constructed.
     */
    private val productDetailsRepository: ProductDetailsRepository by inject()
    private val recentlyShoppedRepository: RecentlyShoppedRepository by inject()
    private val wishListFetcher: WishListFetcher by inject()

    /**
     * Emits the LtkWithProduct that was just saved; it starts on viewModelScope and each save call
     * moves it to the caller's lifecycle scope.
     */
    val saveResultSource = MainThreadMediatorLiveData<LtkWithProduct>(viewModelScope)

    fun saveRecentlyShoppedProduct(ltkWithProduct: LtkWithProduct, lifecycleScope: LifecycleCoroutineScope) {
        // The mediator is moved to the caller's scope before the source is added, so the save
        // result is tied to that lifecycle rather than the view model's.
        saveResultSource.changeScope(lifecycleScope)
        lifecycleScope.launch(Dispatchers.IO) {
            val saveResult = productDetailsRepository.saveRecentlyShoppedProduct(
                lifecycleScope,
                ltkWithProduct.product,
                ltkWithProduct.ltk.ltk,
            )
            // The source removes itself on its first emission, so each save relays at most one
            // result, and only a successful response carrying data reaches observers.
            saveResultSource.addSource(saveResult) { response ->
                saveResultSource.removeSource(saveResult)
                if (response?.isSuccessful == true && response.data != null) {
                    saveResultSource.postValue(ltkWithProduct)
                }
            }
        }
    }

    fun fetchRecentlyShoppedProductsRx(
        owner: LifecycleOwner,
        runWhenDone: (List<LtkWithProduct>) -> Unit,
    ) {
        val lifecycleScope = owner.lifecycleScope
        val disposables = CompositeDisposable()
        val rx = productDetailsRepository.fetchRecentlyShoppedProductsRx()
        
        // A null stream, an error, or an empty entity list all end the same way: the callback
        // receives an empty list.
        if (rx == null) {
            runWhenDone(emptyList())
            return
        }
        
        rx.subscribeBy(
            onError = {
                runWhenDone(emptyList())
            },
            onSuccess = { response: RecentlyShoppedProductsList ->
                val productIds: List<RecentlyShoppedProductEntity> = response.recentlyShoppedProductsListEntity ?: emptyList()
                if (productIds.isEmpty()) {
                    runWhenDone(emptyList())
                } else {
                    // Pairs built straight from the response; they serve as the fallback when no
                    // LTKs come back and as one input to the ordered merge.
                    val ltks = RecentlyViewedFromResponseMapper.mapFromResponse(response)
                    getShoppedProductsData(
                        productIds.toMutableList(),
                        response,
                        ltks,
                        owner,
                        lifecycleScope,
                        runWhenDone,
                    )
                }
            },
        ).addTo(disposables)
    }

    /**
     * Lowercases each LTK's product ids in place with Locale.US, so id matching does not depend on
     * the device locale.
     */
    private fun ltkProductIdsToLowerCase(
        ltksWithPublisher: List<LtkWithPublisher>,
    ) {
        ltksWithPublisher.forEach { ltkWithPublisher ->
            ltkWithPublisher.ltk.productIds = ltkWithPublisher.ltk.productIds?.map { it.lowercase(Locale.US) }
        }
    }

    private fun getShoppedProductsData(
        products: MutableList<RecentlyShoppedProductEntity>,
        response: RecentlyShoppedProductsList,
        mapped: List<LtkWithProduct>,
        owner: LifecycleOwner,
        lifecycleScope: CoroutineScope,
        runWhenDone: (List<LtkWithProduct>) -> Unit,
    ) {
        // Mutates the passed entities so their ids match the lowercased LTK ids later.
        products.forEach { product ->
            product.ltkProductId = product.ltkProductId?.lowercase(Locale.US) ?: product.ltkProductId
        }
        recentlyShoppedRepository.fetchProductsLtks(
            products, false, false, owner, lifecycleScope,
        ) { ltksWithPublisher ->
            val withProducts: List<LtkWithProduct>
            if (ltksWithPublisher.isEmpty()) {
                // No LTKs were found, so the response-only pairs are delivered unchanged.
                withProducts = mapped
            } else {
                ltkProductIdsToLowerCase(ltksWithPublisher)
                // Entities without an id, or whose id appears in no returned LTK, are dropped
                // here.
                val products = products.mapNotNull { productIdToBeFound ->
                    val productId = productIdToBeFound.ltkProductId
                    if (productId != null) {
                        val ltkWithPublisher = ltksWithPublisher.firstOrNull {
                            it.ltk.productIds?.any { prodId -> prodId.equals(productId, true) } ?: false
                        } ?: return@mapNotNull null
                        val index = ltkWithPublisher.let { ltkWithPublisher ->
                            ltkWithPublisher.ltk.productIds?.indexOfFirst {
                                it.equals(productId, true)
                            } ?: -1
                        }
                        // Relies on productIds and products being parallel lists. For example,
                        // with productIds ["a","b"], products [P1,P2] and entity id "b", the index
                        // is 1 and P2 is chosen. If products held only P1, getOrNull(1) would give
                        // null and an empty Product() would be used.
                        val product = if (index >= 0) {
                            ltkWithPublisher.products?.getOrNull(index) ?: Product()
                        } else {
                            Product()
                        }
                        LtkWithProduct(
                            ltkWithPublisher = ltkWithPublisher,
                            product = product,
                        )
                    } else {
                        null
                    }
                }
                // Combines the response's entity order, the fallback pairs and the resolved pairs
                // into the delivered list.
                withProducts = RecentlyViewedFromResponseMapper.mergeOrdered(
                    response.recentlyShoppedProductsListEntity ?: emptyList(),
                    mapped,
                    products,
                )
            }
            deliverRecentlyViewedProducts(withProducts, runWhenDone)
        }
    }

    /**
     * Passes shopped products list to [runWhenDone] after best-effort hydration of the
     * products' saved wish state.
     */
    private fun deliverRecentlyViewedProducts(
        result: List<LtkWithProduct>,
        runWhenDone: (List<LtkWithProduct>) -> Unit,
    ) {
        // An empty list skips hydration and is delivered at once on the calling thread.
        if (result.isEmpty()) {
            runWhenDone(result)
            return
        }
        // The callback runs after withContext returns, on viewModelScope's main dispatcher.
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    wishListFetcher.hydrateSavedWishStateForProducts(result.map { it.product })
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                // Any other hydration failure is only logged, so the products are still delivered
                // without their wish state.
                Timber.w(e, "deliverRecentlyViewedProducts wish hydration failed")
            }
            runWhenDone(result)
        }
    }
}
