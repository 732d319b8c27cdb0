/*
 * Holds the Compose state for a list of activity entries: a snapshot list of ActivityVM, a
 * visibility flag, a maxFeedPostSeen counter that starts at -1, and a back-reference to the parent
 * FollowingScreenVM that is set after construction. getProducts loads products for one
 * LtkWithPublisher and calls runWhenDone once loading ends, whether it succeeds or fails.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.feed.following.ui.viewholders.ProductsCarouselViewHolder

import timber.log.Timber

data class ActivitiesVM(
    var owner: LifecycleOwner,
    var items: SnapshotStateList<ActivityVM>,
    val isVisible: MutableState<Boolean> = mutableStateOf(false),
    var maxFeedPostSeen : Int = -1
): IBaseVM {

    private var _parent: FollowingScreenVM? = null

    // Back-reference to the owning screen state; not part of equals/hashCode
    var parentState: FollowingScreenVM?
        get() = _parent
        set(value) {
            _parent = value
        }

    companion object {
        /**
         * Starts with an empty list, hidden, and maxFeedPostSeen at -1.
         */
        fun defaultActivitiesVM(owner: LifecycleOwner): ActivitiesVM {
            return ActivitiesVM(
                owner,
                mutableStateListOf<ActivityVM>(),
                mutableStateOf(false)
            )
        }
    }

    /**
     * Uses its own owner argument, not the property of the same name.
     */
    fun getProducts(
        owner: LifecycleOwner,
        ltkWithPublisher: LtkWithPublisher,
        runWhenDone: () -> Unit){
        Timber.d("recompHomeFeed: before: getProducts()")
        ltkWithPublisher.getProducts(owner, null, callback = object : GetProductsCallback{
            override fun onSuccess() {
                // On success, runWhenDone waits until the wishes lookup for the same
                // LtkWithPublisher also finishes.
                ProductsCarouselViewHolder.getWishesForProducts(ltkWithPublisher) {
                    Timber.d("recompHomeFeed: after: getProducts()")
                    runWhenDone()
                }
            }
            // Failure skips the wishes lookup but still calls runWhenDone, so it runs on both
            // outcomes.
            override fun onFailure() {
                Timber.d("recompHomeFeed: after: getProducts()")
                runWhenDone()
            }
        })
    }
}
