/*
 * Keeps a process-wide registry of weakly held FavoriteVM instances and pushes wish and like
 * results from WishCollectionViewModel and LikesViewModel into every registered one that matches.
 * init wires the observers once. Product wish/unwish flows are collected on an IO coroutine scope,
 * while like/unlike LiveData are observed on the lifecycle of the activity passed in. Each
 * observer takes a snapshot from favoriteVMs, which prunes dead entries first, then mutates the
 * matching model and calls setIsAFavorite. The favorite* methods start the requests whose results
 * come back through those observers.
 */
package com.cyrorio.liketoknowit.compose.productItem.viewmodels

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.likes.model.LikeDelta
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.wishcollection.wish.WishForProduct
import common.CoroutineScope
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentSkipListSet
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Utility singleton class to interact with WishCollectionViewModel and LikesViewModel,
 * as well as global observers on favorites changes
 */
object FavoriteObserversAndDelegates : KoinComponent {
    /**
     * Injected lazily and kept by this object, while likesViewModel below is looked up through
     * Koin on each access instead of being stored.
     */
    private val wishCollectionViewModel by inject<WishCollectionViewModel>()
    private val likesViewModel get() = get<LikesViewModel>()

    /**
     * Referents that are equal compare as 0, so the set refuses a second reference to the same
     * FavoriteVM. Cleared references sort after live ones, and two cleared references also compare
     * as 0. Other live VMs are ordered by their toString text.
     */
    private val favoriteVMRefs =
        ConcurrentSkipListSet(Comparator<WeakReference<FavoriteVM>> { lhs, rhs ->
            when {
                lhs.get() == rhs.get() -> 0
                lhs.get() == null && rhs.get() != null -> 1
                lhs.get() != null && rhs.get() == null -> -1
                else -> lhs.get().toString().compareTo(rhs.get().toString())
            }
        })

    /**
     * Under a lock on the set, drops entries whose FavoriteVM or its creator reference has been
     * cleared, then returns a list copy. Callers therefore loop over a stable snapshot while the
     * set keeps changing.
     */
    internal val favoriteVMs
        get() = synchronized(favoriteVMRefs) {
            favoriteVMRefs.removeIf { it.get()?.creator?.get() == null }
            favoriteVMRefs.mapNotNull { it.get() }
        }


    /**
     * Linear scan comparing referents by equality; a null argument returns null without scanning.
     */
    fun get(favoriteVM: FavoriteVM?): WeakReference<FavoriteVM>? =
        if (favoriteVM == null)
            null
        else
            favoriteVMRefs.firstOrNull { it.get() == favoriteVM }

    /**
     * A reference whose VM is already collected is ignored, and a VM already present is only
     * logged, so each VM is held at most once.
     */
    fun add(favoriteVM: WeakReference<FavoriteVM>) {
        val fvm = favoriteVM.get()

        if (fvm != null) {
            when {
                get(fvm) != null -> Timber.d("favVMs: registerFavoriteVM() already have favoriteVM, size: ${favoriteVMRefs.size}")
                else -> {
                    favoriteVMRefs.add(favoriteVM)

                    Timber.d("favVMs: registerFavoriteVM(), size: ${favoriteVMRefs.size}")
                }
            }
        }
    }

    fun remove(favoriteVM: FavoriteVM) {
        favoriteVMRefs.removeIf { it.get() == favoriteVM }
    }

    /**
     * Guarded so that the observers are only set up once.
     */
    var isInitialized = false
    /**
     * isInitialized is set only after both setups, so only the first activity passed in owns the
     * like/unlike observers and later calls return at once.
     */
    fun init(activity: FragmentActivity) {
        if (isInitialized) return
        favoriteProductsObservers()
        favoritePostsObservers(activity)
        isInitialized = true
    }

    private fun favoriteProductsObservers() {
        CoroutineScope.ioScope.launch {
            // For each wish in a successful response, checks every PRODUCT-type VM whose product
            // id matches, stores the wish on its product, and refreshes it. Work grows as wishes
            // times VMs, e.g. 3 wishes and 20 VMs is 60 checks.
            wishCollectionViewModel.wishState.collect { responseForCollect ->
                if (responseForCollect?.isSuccessful == true) {
                    val favoriteVMs = favoriteVMs

                    responseForCollect.data?.wishes?.let { wishes ->
                        for (favoriteWish in wishes) {
                            for (favoriteVM in favoriteVMs) {
                                if (favoriteVM.favoriteType == FavoriteType.PRODUCT &&
                                    favoriteVM.ltkWithProduct.value.product.id.eq(favoriteWish.productId)
                                ) {
                                    favoriteVM.ltkWithProduct.value.product.wish = favoriteWish
                                    favoriteVM.setIsAFavorite()
                                    Timber.d("favVMs: wishState.collect from ${favoriteVM.source}")
                                }
                            }
                        }
                    }
                }
            }
        }

        CoroutineScope.ioScope.launch {
            // Same matching as the wish collector, but clears the product's wish so it reads as
            // not favorited.
            wishCollectionViewModel.unWishState.collect { responseForCollect ->
                if (responseForCollect?.isSuccessful == true) {
                    val favoriteVMs = favoriteVMs

                    responseForCollect.data?.wishes?.let { wishes ->
                        for (favoriteWish in wishes) {
                            for (favoriteVM in favoriteVMs) {
                                if (favoriteVM.favoriteType == FavoriteType.PRODUCT &&
                                    favoriteVM.ltkWithProduct.value.product.id.eq(favoriteWish.productId)
                                ) {
                                    favoriteVM.ltkWithProduct.value.product.wish = null
                                    favoriteVM.setIsAFavorite()
                                    Timber.d("favVMs: unWishState.collect from ${favoriteVM.source}")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun favoritePostsObservers(activity: FragmentActivity) {
        // Any exception while registering is swallowed, so the post observers may be missing while
        // init still marks itself initialized.
        try {
            // Matches on post id alone with no favoriteType check, so product VMs that show the
            // same post are refreshed too, and copies the response's like object onto the VM's
            // post.
            likesViewModel.likeResult.observe(activity, Observer { responseForObserve ->
                if (responseForObserve?.isSuccessful == true) {
                    responseForObserve.data?.ltkWithPublisher?.let { responseLtk ->
                        val favoriteVMs = favoriteVMs

                        for (favoriteVM in favoriteVMs) {
                            if (favoriteVM.ltkWithProduct.value.ltk.ltk.id.eq(responseLtk.ltk.id)) {
                                // modify the ltk itself
                                favoriteVM.ltkWithProduct.value.ltk.like = responseLtk.like
                                favoriteVM.setIsAFavorite()
                            }
                        }
                    }
                }
            })
            likesViewModel.unlikeResult.observe(activity, Observer { responseForObserve ->
                if (responseForObserve?.isSuccessful == true) {
                    responseForObserve.data?.ltkWithPublisher?.let { responseLtk ->
                        val favoriteVMs = favoriteVMs

                        for (favoriteVM in favoriteVMs) {
                            // Matching VMs have their existing like object's ltkId cleared. If
                            // that like is null, nothing is changed, but setIsAFavorite still
                            // runs.
                            if (favoriteVM.ltkWithProduct.value.ltk.ltk.id.eq(responseLtk.ltk.id, false)) {
                                // modify the ltk itself
                                favoriteVM.ltkWithProduct.value.ltk.like?.ltkId = ""
                                favoriteVM.setIsAFavorite()
                            }
                        }
                    }
                }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * Leaves the product untouched, so its state changes only when the wishState or unWishState
     * collector handles the response. The unwish path records a tracking event, and the wish path
     * posts WishForProduct on the bus from the completion callback.
     */
    fun favoriteProduct(product: Product) {
        if (product.isWishedFor) {
            wishCollectionViewModel.unWishForProduct(product)
            EventTrackingManager.unWishForProduct(product.id)
        } else {
            wishCollectionViewModel.wishForProduct(product, false) {
                MainBus.sBus.post(WishForProduct(product = product))
            }
        }
    }

    /**
     * Flips product.wish before the request, so isWishedFor shows the new state at once. The wish
     * built from the product stays in place until the wishState collector writes the wish from the
     * response.
     */
    fun favoriteProductOptimistic(product: Product) {
        if (product.isWishedFor) {
            product.wish = null
            wishCollectionViewModel.unWishForProduct(product)
            EventTrackingManager.unWishForProduct(product.id)
        } else {
            product.wish = Wish.createFakeWishFromProduct(product)
            wishCollectionViewModel.wishForProduct(product, false) {
                MainBus.sBus.post(WishForProduct(product = product))
            }
        }
    }

    /**
     * The post's current liked state picks the request. Only a like carries a timestamp, and the
     * result reaches the VM through the likeResult/unlikeResult observers.
     */
    fun favoritePost(favoriteVM: FavoriteVM) {
        val ltkWithPublisher = favoriteVM.ltkWithProduct.value.ltk
        Timber.d(
            "favoritePostDispatch: postId=%s currentlyLiked=%s source=%s",
            ltkWithPublisher.ltk.id, ltkWithPublisher.isLiked, favoriteVM.source
        )

        if (ltkWithPublisher.isLiked) {
            likesViewModel.unlikeLtk(ltkWithPublisher)
        } else {
            likesViewModel.likeLtk(ltkWithPublisher, timestamp = System.currentTimeMillis())
        }
    }

    /**
     * A null LikeDelta counts as failure. The callback then calls the opposite of the requested
     * action on the post (like() after unlike, unlike() after like), refreshes the VM, and invokes
     * onRpcFailure. A non-null result does nothing here.
     */
    fun favoritePostImmediate(favoriteVM: FavoriteVM, onRpcFailure: () -> Unit = {}) {
        val postToFavorite = favoriteVM.ltkWithProduct.value.ltk
        if (postToFavorite.isLiked) {
            likesViewModel.unlikeLtkRx(postToFavorite) { likeDeltaResult: LikeDelta? ->
                if (likeDeltaResult == null) {
                    postToFavorite.like() // un-optimize
                    favoriteVM.setIsAFavorite()
                    onRpcFailure()
                }
            }
        } else {
            likesViewModel.likeLtkRx(postToFavorite) { likeDeltaResult: LikeDelta? ->
                if (likeDeltaResult == null) {
                    postToFavorite.unlike() // un-optimize
                    favoriteVM.setIsAFavorite()
                    onRpcFailure()
                }
            }
        }
    }

}
