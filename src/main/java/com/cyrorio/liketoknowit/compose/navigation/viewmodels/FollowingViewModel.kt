/*
 * Adapts a Compose-hosted following screen to the feed callback interfaces. Refresh, scroll and
 * wish calls are forwarded to `state` only when it implements the matching type. Like, unlike,
 * follow and unfollow go through Koin-injected view models. Coroutines and LiveData observers are
 * bound to `owner`, so pending scrolls and result callbacks stop once that owner is destroyed.
 */
package com.cyrorio.liketoknowit.compose.navigation.viewmodels

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.following.interfaces.IFollowingType
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.viewmodels.FollowingScreenVM
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.feed.following.delegates.FeedEventDelegate
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * `state` is untyped, so every forwarding method probes it with a safe cast; a null or
 * non-matching `state` makes that call a silent no-op.
 */
class FollowingViewModel(private val state: Any?, private val owner: LifecycleOwner) : IFollowingType, FollowPublisherDelegate, KoinComponent {

    /**
     * Created on first access and then the same pool is returned for the lifetime of this object.
     */
    override val viewPool: RecyclerView.RecycledViewPool by lazy { RecyclerView.RecycledViewPool() }
    override fun getViewOrLifeCycleOwner(): LifecycleOwner = owner

    /**
     * Resolved by Koin on first use, not at construction.
     */
    private val followerViewModel: FollowerViewModel by inject()
    private val likesViewModel: LikesViewModel by inject()

    /**
     * Both delegates are only stored by their setters; nothing in this class reads them.
     */
    var feedEventDelegate: FeedEventDelegate? = null;
    var localLikeLtkDelegate: LikeLtkDelegate? = null;

    override fun setDelegates(delegate: FeedEventDelegate) {
        feedEventDelegate = delegate;
    }

    override fun setLikeLtkDelegate(delegate: LikeLtkDelegate) {
        localLikeLtkDelegate = delegate;
    }

    /**
     * The passed product is ignored; any call re-fetches the recently shopped list, with an empty
     * completion callback.
     */
    override fun updateFeedRecentlyShoppedProduct(ltkWithProduct: LtkWithProduct) {
        (state as? FollowingScreenVM)?.fetchRecentlyShopped {}
    }

    override fun initiateFetch() {
        (state as? IRefreshScreen)?.refreshScreen()
    }

    /**
     * Always null, since the screen is not a fragment-hosted RecyclerView.
     */
    override fun getFollowingFragmentRecyclerView(): RecyclerView? {
        return null
    }

    override fun requestDataRefresh() {
        (state as? IRefreshScreen)?.refreshScreen()
    }

    /**
     * `scrollToItem` suspends, so it runs in the owner's scope. `runWhenDone` fires after the
     * scroll completes, or at once if `state` is not a `FollowingScreenVM`. It never fires if the
     * scope is cancelled first.
     */
    override fun scrollToTop(runWhenDone: () -> Unit) {
        viewOrLifeCycleOwner.lifecycleScope.launch {
            (state as? FollowingScreenVM)?.gridState?.scrollToItem(0)
            runWhenDone()
        }
    }

    /**
     * Jumps to the index with `scrollToItem`, the same call `scrollToTop` uses with 0.
     */
    override fun smoothScrollToPosition(position: Int) {
        viewOrLifeCycleOwner.lifecycleScope.launch {
            (state as? FollowingScreenVM)?.gridState?.scrollToItem(position)
        }
    }

    override fun refreshScreen() {
        (state as? IRefreshScreen)?.refreshScreen()
    }

    override fun cancelRefresh() {
        (state as? IRefreshScreen)?.cancelRefresh()
    }

    override fun likeLtk(
        ltkWithPublisher: LtkWithPublisher,
        likedSource: LikedSource,
        isDoubleTap: Boolean,
        runWhenDone: (Boolean) -> Unit
    ) {
        // The like request is stamped with the current time; the result LiveData is observed with
        // the owner, so the callback stops once the owner is destroyed.
        likesViewModel.likeLtk(
            ltkWithPublisher,
            MainThreadMediatorLiveData(viewOrLifeCycleOwner.lifecycleScope),
            timestamp = System.currentTimeMillis()
        )
            ?.observe(viewOrLifeCycleOwner, Observer { result ->
                if (result?.isSuccessful() == true)
                    // Tracking is recorded only for a successful like.
                    EventTrackingManager.like(ltkWithPublisher, likedSource, isDoubleTap)
                // A null or failed result reports false. The callback runs on every emission the
                // observer receives.
                runWhenDone(result?.isSuccessful() == true)
            })
    }

    /**
     * If `unlikeLtk` returns null, nothing is observed and `runWhenDone` is never called.
     */
    override fun unlikeLtk(ltkWithPublisher: LtkWithPublisher, runWhenDone: (Boolean) -> Unit) {
        likesViewModel.unlikeLtk(
            ltkWithPublisher,
            MainThreadMediatorLiveData(viewOrLifeCycleOwner.lifecycleScope)
        )
            ?.observe(viewOrLifeCycleOwner, Observer { result ->
                runWhenDone(result?.isSuccessful() == true)
            })
    }

    /**
     * `page` is unused, and the caller's scope, not the owner's, carries the request.
     */
    override fun followPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (Boolean) -> Unit
    ) {
        followerViewModel.followPublisher(publisher, lifeCycleScope) { runWhenDone(it) }
    }

    override fun unfollowPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (Boolean) -> Unit
    ) {
        followerViewModel.unfollowPublisher(publisher, lifeCycleScope, runWhenDone)
    }

    /**
     * The owner's scope, so follow work started with it is cancelled when the owner is destroyed.
     */
    override fun getFollowLifeCycleScope(): CoroutineScope {
        return viewOrLifeCycleOwner.lifecycleScope
    }

    override fun wishForProduct(product: Product) {
        (state as? WishForProductDelegate)?.wishForProduct(product)
    }

    override fun unWishForProduct(product: Product) {
        (state as? WishForProductDelegate)?.unWishForProduct(product)
    }

    override fun getLifeCycleOwner(): LifecycleOwner {
        return owner
    }

    /**
     * Each call returns a new Fragment that is not attached to any activity.
     */
    override fun getLifeCycleFragment(): Fragment? {
        return Fragment()
    }

    /**
     * Throws if the most recent activity is missing or is not a `FragmentActivity`.
     */
    override fun getLifeCycleActivity(): FragmentActivity {
        return RsApplication.appBase.latestActivity as? FragmentActivity
            ?: throw Exception("there is no activity")
    }


}
