/*
 * Base for screens that list LTKs. It builds the RecyclerView's layout manager and decoration from
 * the choice LtksAdapterHelper stores under a list name, and lays the list out again when that
 * choice changes. It also serves as the rows' delegate for following, liking and saving products:
 * each action goes to an injected view model, and when that reports back the adapter is updated
 * and the row's completion callback runs. Subclasses supply the likes observers and the
 * empty-state button. By default, like and wish changes rebind every row.
 */
package com.cyrorio.liketoknowit.discover

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.cyrorio.liketoknowit.app.AbstractListFragment
import com.cyrorio.liketoknowit.app.AbstractRecyclerViewAdapter
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.model.Publisher
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.inject
import com.cyrorio.liketoknowit.gridlayout.NpaStaggeredGridLayoutManager
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.wishcollection.model.Wish
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.likes.LikedSource
import com.cyrorio.liketoknowit.likes.delegates.LikeLtkDelegate
import com.cyrorio.liketoknowit.likes.model.LikeUnlikeDelta
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.WishCollectionViewModel
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate

/**
 * A list of LTKs that the user can show as a list or as a two-column grid; the choice is kept per
 * list by [LtksAdapterHelper] under the list's layout-manager key.
 */
abstract class LtksFragment<A : AbstractRecyclerViewAdapter<*>> : AbstractListFragment<A>(), FollowPublisherDelegate, LikeLtkDelegate,
    WishForProductDelegate, StopLoadingDelegate {

    /** The "go to my feed" button of the empty state, where the layout has one. */
    @JvmField
    var mGoToFeedButton: Button? = null

    /** The layout manager for the list stored under [name]: a grid or a list. */
    fun getRecyclerViewLayoutManager(name: String): RecyclerView.LayoutManager =
        if (LtksAdapterHelper.getLayoutManagerTypeByName(name, context) == LtksAdapterHelper.GRID) {
            // A staggered grid of GRID_COLUMNS columns, so posts of different heights pack without
            // gaps.
            NpaStaggeredGridLayoutManager(GRID_COLUMNS, RecyclerView.VERTICAL)
        } else {
            NpaLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

    /** The item decoration for the list stored under [name]: none for a grid, a divider for a list. */
    fun getItemDecoration(name: String): RecyclerView.ItemDecoration =
        if (LtksAdapterHelper.getLayoutManagerTypeByName(name, context) == LtksAdapterHelper.GRID) {
            // An empty decoration rather than none, so changeTypeOfLtkView can always add exactly
            // one decoration.
            object : RecyclerView.ItemDecoration() {}
        } else {
            // Must be called while the fragment is attached, because requireContext throws
            // otherwise.
            DividerItemDecoration(requireContext(), RecyclerView.VERTICAL)
        }

    /** Lays the list out again after its type under [name] changed. */
    fun changeTypeOfLtkView(name: String) {
        // Does nothing before the list view exists.
        val list = recyclerView ?: return
        // All decorations are removed first, so switching back and forth never stacks dividers;
        // list to grid to list leaves exactly one divider.
        while (list.itemDecorationCount > 0) list.removeItemDecorationAt(0)
        // Reads the stored type again, so callers must switch it in LtksAdapterHelper first and
        // only then call this.
        list.layoutManager = getRecyclerViewLayoutManager(name)
        list.addItemDecoration(getItemDecoration(name))
        // Rebinds every row under the new layout manager.
        list.adapter?.notifyDataSetChanged()
    }

    /** Shows the empty state's "go to my feed" button. */
    open fun showGoToMyFeedButton() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called after super, so subclass observers are set up once the base view setup has run.
        setLikesViewModelObservers()
    }

    /** Sets up the observers of the user's likes; called once the view is created. */
    open fun setLikesViewModelObservers() {}

    /** The user's liked posts were loaded: the rows are drawn again with their like state. */
    open fun onLikesLoaded(ltkWithPublishers: List<LtkWithPublisher>) {
        // The loaded posts aren't read here; every row is rebound, and subclasses can narrow this
        // by overriding.
        adapter?.notifyDataSetChanged()
    }

    /** A post of the list was liked. */
    open fun onLtkLiked(ltkWithPublisher: LtkWithPublisher) {
        // Same full rebind as on loading; the liked post itself is not used.
        adapter?.notifyDataSetChanged()
    }

    /** A post of the list was unliked. */
    open fun onLtkUnliked(ltkWithPublisher: LtkWithPublisher) {
        adapter?.notifyDataSetChanged()
    }

    /** The user's saved products changed: the rows are drawn again with their saved state. */
    open fun onWishesChanged(wishes: List<Wish>?) {
        // The wishes aren't read here either; every row is rebound.
        adapter?.notifyDataSetChanged()
    }

    /** Follows and unfollows made from this list; each one done is announced on its flows too. */
    protected val followerViewModel: FollowerViewModel by inject()

    /**
     * page is not passed on; the outcome comes back from FollowerViewModel through its callback.
     */
    override fun followPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (Boolean) -> Unit
    ) {
        // Only a follow that worked updates the rows, and runWhenDone always receives the outcome
        // afterwards.
        followerViewModel.followPublisher(publisher, lifeCycleScope) { followed ->
            if (followed) onPublisherFollowed(publisher)
            runWhenDone(followed)
        }
    }

    override fun unfollowPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (Boolean) -> Unit
    ) {
        // Mirrors followPublisher: rows are updated only when the unfollow worked, then
        // runWhenDone receives the outcome.
        followerViewModel.unfollowPublisher(publisher, lifeCycleScope) { unfollowed ->
            if (unfollowed) onPublisherUnfollowed(publisher)
            runWhenDone(unfollowed)
        }
    }

    /**
     * Follow calls run in the fragment's lifecycleScope, so they are cancelled when the fragment
     * is destroyed.
     */
    override fun getFollowLifeCycleScope(): CoroutineScope = lifecycleScope

    /** The user now follows [publisher]: the rows of the list show it. */
    open fun onPublisherFollowed(publisher: Publisher?) {
        (adapter as? LtksAdapter)?.onPublisherFollowed(publisher)
    }

    /** The user no longer follows [publisher]: the rows of the list show it. */
    open fun onPublisherUnfollowed(publisher: Publisher?) {
        // The adapter's unfollow takes a non-null publisher, so a null one is ignored here.
        publisher?.let { (adapter as? LtksAdapter)?.onPublisherUnfollowed(it) }
    }

    /** The user's saved products: the rows save and unsave products through it. */
    internal val wishCollectionViewModel: WishCollectionViewModel by inject()

    /** Likes and unlikes made from the rows. */
    protected val likesViewModel: LikesViewModel by inject()

    /** Likes the post; [runWhenDone] gets whether it worked, and a like that worked is tracked. */
    override fun likeLtk(
        ltkWithPublisher: LtkWithPublisher,
        likedSource: LikedSource,
        isDoubleTap: Boolean,
        runWhenDone: (Boolean) -> Unit
    ) {
        // A fresh result LiveData for each like, tied to viewOrLifeCycleOwner's scope, so each
        // call's answer is observed on its own.
        val data = MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>(lifecycleScope = viewOrLifeCycleOwner.lifecycleScope)
        // The timestamp is the tap time in epoch milliseconds. If likeLtk returns null, nothing is
        // observed and runWhenDone is not called.
        likesViewModel.likeLtk(ltkWithPublisher = ltkWithPublisher, result = data, timestamp = System.currentTimeMillis())?.observe(viewOrLifeCycleOwner) { response ->
            val isSuccessful = response != null && response.isSuccessful
            // Tracks only likes the server accepted, recording where the like came from and
            // whether it was a double tap.
            if (isSuccessful) {
                EventTrackingManager.like(
                    ltkWithPublisher = ltkWithPublisher,
                    likedSource = likedSource,
                    isDoubleTap = isDoubleTap
                )
            }
            // Called after tracking, with false for a null or failed response.
            runWhenDone(isSuccessful)
        }
    }

    override fun unlikeLtk(ltkWithPublisher: LtkWithPublisher, runWhenDone: (Boolean) -> Unit) {
        val data = MainThreadMediatorLiveData<ApiResponse<LikeUnlikeDelta>>(lifecycleScope = viewOrLifeCycleOwner.lifecycleScope)
        // Same flow as likeLtk but without tracking; runWhenDone is not called if unlikeLtk
        // returns null.
        likesViewModel.unlikeLtk(ltkWithPublisher = ltkWithPublisher, result = data)?.observe(viewOrLifeCycleOwner) { response ->
            runWhenDone(response != null && response.isSuccessful)
        }
    }

    /**
     * Saving and unsaving go straight to the view model, with no completion callback to the row.
     */
    override fun wishForProduct(product: Product) {
        wishCollectionViewModel.wishForProduct(product)
    }

    override fun unWishForProduct(product: Product) {
        wishCollectionViewModel.unWishForProduct(product)
    }

    companion object {
        /**
         * Number of columns in the grid layout.
         */
        const val GRID_COLUMNS = 2
    }
}
