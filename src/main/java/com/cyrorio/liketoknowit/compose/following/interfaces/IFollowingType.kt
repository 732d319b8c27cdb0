/*
 * Declares what a following feed host must offer the items it shows, and merges three smaller
 * contracts into it: taking a newly shopped product (IRecentlyShopped), lifecycle access
 * (LifeCycleDelegate) and following creators (FollowPublisherDelegate). The follow calls are
 * declared again with the same signatures, so every implementer supplies its own bodies. Callers
 * pass a runWhenDone callback to the like and follow calls, and the host invokes it with a
 * Boolean.
 */
package com.cyrorio.liketoknowit.compose.following.interfaces

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.feed.following.delegates.FeedEventDelegate
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import kotlinx.coroutines.CoroutineScope

/**
 * What a following feed's items call on the feed that hosts them: fetching and refreshing,
 * scrolling, likes, follows and wishes, and the lifecycle they run in.
 */
interface IFollowingType : IRecentlyShopped, LifeCycleDelegate, FollowPublisherDelegate {
    /**
     * A RecyclerView that is given this same pool reuses view holders recycled by every other
     * RecyclerView that shares it.
     */
    val viewPool: RecyclerView.RecycledViewPool

    fun setDelegates(delegate: FeedEventDelegate)
    fun setLikeLtkDelegate(delegate: LikeLtkDelegate)

    fun initiateFetch()
    fun requestDataRefresh()
    /**
     * These have the same signatures as IRefreshScreen's methods, but this interface does not
     * extend it.
     */
    fun refreshScreen()
    fun cancelRefresh()

    fun getFollowingFragmentRecyclerView(): RecyclerView?
    fun scrollToTop(runWhenDone: () -> Unit)
    fun smoothScrollToPosition(position: Int)

    fun likeLtk(ltkWithPublisher: LtkWithPublisher, likedSource: LikedSource, isDoubleTap: Boolean, runWhenDone: (Boolean) -> Unit)
    fun unlikeLtk(ltkWithPublisher: LtkWithPublisher, runWhenDone: (Boolean) -> Unit)

    override fun followPublisher(publisher: Publisher, page: String?, lifeCycleScope: CoroutineScope, runWhenDone: (Boolean) -> Unit)
    override fun unfollowPublisher(publisher: Publisher, page: String?, lifeCycleScope: CoroutineScope, runWhenDone: (Boolean) -> Unit)
    override fun getFollowLifeCycleScope(): CoroutineScope

    fun wishForProduct(product: Product)
    fun unWishForProduct(product: Product)
}
