/*
 * Builds the recently shopped carousel data. Product ids from the stored entities are loaded as
 * products, the LTKs those products belong to are fetched, and the results are enriched in stages
 * before being handed to runWhenDone. fetchProductsLtks drives the chain. getWishes attaches
 * wishes to the loaded products, then matchProducts copies details and wishes onto the LTK
 * products or adds holders for products that no fetched LTK lists. Review lookup ids are built
 * next, zero prices fall back to local prices, and reviews are attached. Each onFailure or onError
 * branch still calls runWhenDone: with an empty list before LTKs load, or with the unreviewed list
 * if reviews fail.
 */
package com.cyrorio.liketoknowit.recentlyshoppedcarousel

import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.model.RecentlyShoppedProductEntity
import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher
import com.cyrorio.liketoknowit.wishcollection.api.normalizedSavedEntityKey
import common.extensions.KotlinExtensions.getStrippedLegacyId
import common.extensions.KotlinExtensions.nullIfEmpty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RecentlyShoppedRepository : KoinComponent {
    private val ltksRepository: LtksRepository by inject()
    private val wishListFetcher: WishListFetcher by inject()

    fun fetchProductsLtks(list: List<RecentlyShoppedProductEntity>, fetchProducts: Boolean, fetchProductDetails: Boolean, owner: LifecycleOwner,
                          scope: CoroutineScope,
                          runWhenDone: (List<LtkWithPublisher>) -> Unit) {
        //extract productIds from list of entities that are recently shopped ltks
        val productIds = list.mapNotNull { it.ltkProductId }
        // A holder with a blank Ltk that carries only the product ids lets getProducts load those
        // products. Its products list is the source of loaded products for the rest of the chain.
        val ltkWithPublisher = LtkWithPublisher()
        ltkWithPublisher.ltk = Ltk()
        ltkWithPublisher.ltk.productIds = productIds
        //run get products using api function
        ltkWithPublisher.getProducts(owner, null, true, object : GetProductsCallback {
            override fun onSuccess() {
                //get a list of distinct ltkIds from the loaded products
                val ltkIds: Array<String> =
                    ltkWithPublisher.products?.mapNotNull { it.ltkId }?.distinct()?.toTypedArray()
                        ?: arrayOf()
                val disposable = CompositeDisposable()
                ltksRepository.fetchLtksRx(ltkIds, "", fetchProducts, fetchProductDetails).subscribeBy(
                    onError = {
                        runWhenDone(mutableListOf())
                    },
                    onSuccess = { apiResponse ->
                        //when done, coroutine switch
                        scope.launch {
                            // Wishes are attached to the loaded products before matchProducts
                            // runs, so the wish it copies onto LTK products is already set.
                            getWishes(ltkWithPublisher) {
                                // The copy is assigned back so that apiResponse.ltksWithPublisher
                                // and the list mutated by matchProducts and removeIf are the same
                                // object, because every later step reads the list through
                                // apiResponse.
                                val ltksWithPublisher = apiResponse.ltksWithPublisher?.toMutableList() ?: mutableListOf()
                                apiResponse.ltksWithPublisher = ltksWithPublisher
                                matchProducts(
                                    ltkWithPublisher.products
                                        ?: emptyList(), ltksWithPublisher
                                )
                                ltksWithPublisher.apply {
                                    // Drops holders whose products list is null or is mapped to
                                    // null by nullIfEmpty, whether the list came from the LTK
                                    // endpoint or from matchProducts.
                                    removeIf { ltkWithPublisher ->
                                        ltkWithPublisher.products?.nullIfEmpty() == null
                                    }
                                }
                                // Mirrors each holder's product list onto its ltk as a new mutable
                                // list.
                                apiResponse.ltksWithPublisher?.forEach { publisher ->
                                    publisher.products?.let {
                                        publisher.ltk.products = it.toMutableList()
                                    }
                                }

                                val productDetailIds = mutableListOf<String>()
                                // Review ids come from every pairing of a returned LTK with a
                                // loaded product it lists, so a product in two LTKs yields two
                                // ids. For example, accountId 42 and stripped details id abc give
                                // 42_abc, and a missing account gives 0_abc.
                                apiResponse.ltksWithPublisher?.forEach { ltkWithPub ->
                                    ltkWithPublisher.products?.forEach { pr ->
                                        if (ltkWithPub.ltk.productIds?.contains(pr.id) == true) {
                                            val profileId =
                                                ltkWithPub.publisher?.profile?.accountId
                                                    ?: 0
                                            val productDetailId =
                                                "${profileId}_${pr.productDetailsId.getStrippedLegacyId()}"
                                            productDetailIds.add(productDetailId)
                                        }
                                        // This check sits inside the LTK loop, so it runs once per
                                        // LTK for the same product, with the same outcome each
                                        // time.
                                        if (pr.productDetails?.price == 0.0) {
                                            pr.productDetails?.price =
                                                pr.productDetails?.localPrice
                                        }
                                    }
                                }

                                val reviewsDisposable = CompositeDisposable()
                                // Both outcomes deliver the list; on error the products simply
                                // have no reviews attached.
                                ltksRepository.fetchProductReviewsRx(productDetailIds.toTypedArray()).subscribeBy(
                                    onError = {
                                        runWhenDone(apiResponse.ltksWithPublisher ?: mutableListOf())
                                    },
                                    onSuccess = { reviewRes ->
                                        apiResponse.ltksWithPublisher?.forEach { ltkWithPub ->
                                            ltkWithPub.products?.forEach { product ->
                                                val review =  reviewRes.productReviews.find {
                                                    // Both ids go through getStrippedLegacyId before eq
                                                    // compares them. The first matching review is used,
                                                    // and products with no match keep their existing
                                                    // productReviews.
                                                    product.productDetailsId.getStrippedLegacyId().eq(it.productId.getStrippedLegacyId())
                                                }
                                                if (review != null) {
                                                    product.productReviews = review
                                                }
                                            }
                                        }
                                        runWhenDone(apiResponse.ltksWithPublisher ?: mutableListOf())
                                    }
                                ).addTo(reviewsDisposable)
                            }
                        }
                    }
                ).addTo(disposable)
            }

            override fun onFailure() {
                runWhenDone(mutableListOf())
            }
        })
    }

    /**
     * Looks up wishes for the holder's productIds on the IO scheduler and calls runWhenDone on the
     * main thread after either success or error. With null productIds, runWhenDone is called at
     * once with no lookup.
     */
    private fun getWishes(
        ltkWithPublisher: LtkWithPublisher,
        runWhenDone: () -> Unit
    ) {
        val disposable = CompositeDisposable()
        ltkWithPublisher.ltk.productIds?.let { productIds ->
            wishListFetcher.fetchWishForProductsRx(productIds.toTypedArray())
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeBy(
                    onError = {
                        runWhenDone()
                    },
                    onSuccess = { associatedWishes ->
                        ltkWithPublisher.products?.forEach { product ->
                            val structuredProdKey = product.id.normalizedSavedEntityKey()
                            // Both sides are compared by normalizedSavedEntityKey. The matched
                            // wish then gets the product's own id as its productId before it is
                            // attached to the product.
                            associatedWishes.wishes?.find {
                                it.productId.normalizedSavedEntityKey() == structuredProdKey
                            }?.let {
                                it.productId = product.id
                                product.wish = it
                            }
                        }
                        runWhenDone()

                    }
                )?.addTo(disposable)
        } ?: run {
            runWhenDone()
        }
    }

    /**
     * For each loaded product, copies its productDetails and wish onto the products with an equal
     * id in every holder. If no holder has that product, a new holder containing only that product
     * is appended. Appended holders join ltks immediately, so a later loaded product with the same
     * id updates that holder instead of adding another. For example, p1 listed by LTK A and p2
     * listed by no fetched LTK result in A's p1 being updated and one new holder whose ltk id is
     * p2.ltkId, or empty when that is null.
     */
    private fun matchProducts(loadedProducts: List<Product>, ltks: MutableList<LtkWithPublisher>) {
        loadedProducts.forEach { detailProduct ->
            var found = false
            ltks.forEach { ltkWithPub ->
                //If the starting products from the ltk endpoint contain products which need to be updated with details,
                //we update them here. If not, we add an entire model for the product
                ltkWithPub.products?.find { it.id.eq(detailProduct.id) }?.apply {
                    productDetails = detailProduct.productDetails
                    wish = detailProduct.wish
                    found = true
                }
            }
            if (found.not()) {
                ltks.add(LtkWithPublisher().apply {
                    ltk = Ltk().apply {
                        id = detailProduct.ltkId ?: ""
                        productIds = listOf(detailProduct.id)
                    }
                    products = mutableListOf(detailProduct)

                })
            }
        }
    }
}
