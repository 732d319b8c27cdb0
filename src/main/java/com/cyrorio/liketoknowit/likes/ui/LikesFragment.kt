/*
 * Shows the signed-in user's liked posts in a paged list inside a tab. View model results are
 * routed into a LikesAdapter, and each page is enriched with follower records before it is
 * displayed. onViewCreated either reuses what the adapter already holds or starts a fresh fetch.
 * setLikesViewModelObservers feeds page, like and unlike results to the adapter, and
 * fetchFollowers merges follower data into the posts before calling update. The flags
 * ignoreObservers, isFirstFetching and acceptLikesUnlikesSince decide which results reach the
 * adapter, while VideoManager activates or pauses this fragment's video bucket as visibility and
 * lifecycle change.
 */
package com.cyrorio.liketoknowit.likes.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.exceptions.SessionExpiredException
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.SyncHelper
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.NoAuthHelper
import com.cyrorio.liketoknowit.app.TabFragmentDelegate
import com.cyrorio.liketoknowit.delegates.VideoComponentDelegate
import com.cyrorio.liketoknowit.discover.LtksFragment
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.badges.FavoritesBadgeData
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.FavoritesContainerDelegate
import com.cyrorio.liketoknowit.favoritestab.favoriteproducts.delegates.IFavoritesFragment
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.feedtab.feedcontainer.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.likes.model.LikeUnlikeDelta
import com.cyrorio.liketoknowit.patcher.PromotionDialogFragment
import com.cyrorio.liketoknowit.publishers.followers.FollowersRepository
import com.cyrorio.liketoknowit.publishers.followers.api.model.Followers
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchView
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchTopViewDelegate
import com.cyrorio.liketoknowit.utilities.InfiniteScrollListener
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import kohii.v1.exoplayer.Kohii

import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent

import timber.log.Timber

/**
 * Likes tab Fragment
 */
class LikesFragment : LtksFragment<LikesAdapter>(), TabFragmentDelegate, LifeCycleDelegate, KoinComponent, VideoComponentDelegate, GlobalSearchTopViewDelegate, IFavoritesFragment, ScrollToTopDelegate {

    override val trackingName: String
        get() = TRACKING_NAME

    override val layoutResourceId: Int?
        get() = R.layout.list_with_pull_to_refresh_fragment

    /**
     * Builds likesAdapter once per fragment instance, so recreated views keep the same adapter and
     * its posts. Reading likesAdapter directly before this lazy value has been read throws
     * UninitializedPropertyAccessException, so adapter must be read before code such as
     * onViewCreated touches likesAdapter.
     */
    private val lazyAdapter: LikesAdapter by lazy {
        if (!this::likesAdapter.isInitialized) {
            likesAdapter = LikesAdapter(this, this, this, context, Glide.with(this), this)
        }
        return@lazy likesAdapter
    }
    override val adapter: LikesAdapter
        get() = lazyAdapter
    /**
     * Created on first read and then reused, so every layout pass gets the same decoration
     * instance.
     */
    private val lazyItemDecoration: RecyclerView.ItemDecoration by lazy {
        getItemDecoration("LIKES_LAYOUT_MANAGER")
    }
    private lateinit var likesAdapter: LikesAdapter
    private var infiniteScrollListener: InfiniteScrollListener<*>? = null
    /**
     * While true, page results and follower results are dropped without touching the adapter.
     * onViewCreated sets it when reusing adapter content, and fetchLikes resets it before every
     * request.
     */
    private var ignoreObservers = false
    /**
     * Becomes true only after an onViewCreated that passed the no-auth check; from then on a
     * recreated view may reuse the adapter's posts.
     */
    private var isInstantiated = false
    /**
     * Copied from the latest fetchLikes call. It decides whether a successful page replaces the
     * list or is appended to the adapter's current posts.
     */
    private var isFirstFetching = true
    // Like/unlike results older than this timestamp are ignored.
    private var acceptLikesUnlikesSince: Long = 0
    private var kohii: Kohii? = null
    private var kohiiIsActive: Boolean = false
    /**
     * Lets onResume skip a second bucket activation straight after onViewCreated, which already
     * activated it.
     */
    private var justDidOnViewCreated: Boolean = false
    private val videoManager : VideoManager by inject()
    private var _selectedLtkId : String? = null
    private var favoritesContainerDelegate: FavoritesContainerDelegate? = null
    private val followersRepository : FollowersRepository by inject()

    /**
     * The result of activateBucket is stored in kohiiIsActive, which componentIsActive reports.
     * Becoming visible also refreshes visible players with volume set off, and becoming hidden
     * pauses this fragment's players.
     */
    override fun setVisibility(isVisible: Boolean) {
        Timber.d("kohii-cons: internal: LikesFragment visibility(${if (isVisible) "visible" else "invisible"})")
        if (isVisible){
            kohiiIsActive = videoManager.activateBucket(true, this, recyclerView)
            videoManager.refreshVisiblePlayers(recyclerView)
            videoManager.setVolume(false)
        }else{
            kohiiIsActive = videoManager.activateBucket(false, this, recyclerView)
            videoManager.pause(this)
        }
    }

    override fun notifyOnBackPressedToThisFragment() {
        Timber.d("kohii-cons: internal: LikesFragment notifyComponent(), setVolume()")
    }

    override fun setSelectedLtkId(ltkId: String?) {
        _selectedLtkId = ltkId
    }
    override fun getSelectedLtkId() : String? {
        return _selectedLtkId
    }
    override fun componentIsActive(): Boolean = kohiiIsActive
    override fun clearGlobalSearchResults() {
        view?.findViewById<View>(R.id.global_search_toolbar)
            ?.findViewById<GlobalSearchView>(R.id.global_search_view)?.clearResults()
    }

    override fun searchFor(query:String) {
        view?.findViewById<View>(R.id.global_search_toolbar)
            ?.findViewById<GlobalSearchView>(R.id.global_search_view)?.doExternalSearch(query)
    }

    override fun setDelegates(delegate: FavoritesContainerDelegate) {
        this.favoritesContainerDelegate = delegate
    }

    override fun scrollToTop() {
        recyclerView?.scrollToPosition(0)
    }
    override val layoutManager: RecyclerView.LayoutManager
        get() = getRecyclerViewLayoutManager("LIKES_LAYOUT_MANAGER")

    override val itemDecoration: RecyclerView.ItemDecoration
        get() = lazyItemDecoration
    /**
     * True when the no-auth prompt applies, using the likes title and description strings and the
     * view's no_auth_layout.
     */
    private fun isNoAuth() : Boolean =
        NoAuthHelper.isNoAuth(requireContext(), requireActivity(), view?.findViewById(R.id.no_auth_layout),
            getString(R.string.no_auth_likes_title),
            getString(R.string.no_auth_likes_description), false, true, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        justDidOnViewCreated = true
        // Set before super so that like and unlike deltas stamped before this view existed are
        // ignored by the observers.
        acceptLikesUnlikesSince = System.currentTimeMillis()
        super.onViewCreated(view, savedInstanceState)
        // When the no-auth prompt applies, no listeners, video bucket or fetch are set up for this
        // view.
        if (isNoAuth()) {
            AmplitudeTrackingManager.skippableAuthLikesPrompt()
            return
        }
        if (ABTest.getShowNewFavoritesTab()) {
            view.findViewById<LinearLayout>(R.id.toolbar_layout)?.visibility = View.GONE
        }
        registerConnectionChange()
        addOnScrollListener()
        if (kohii == null) kohii = videoManager.kohii(this)
        kohiiIsActive = videoManager.activateBucket(true, this, recyclerView)
        // Both conditions hold only when the view is recreated in the same instance. If the
        // adapter still has posts they are shown as they are; every other case clears and fetches
        // from the first page.
        if (savedInstanceState == null && isInstantiated) {
            if (likesAdapter.hasLtks()){
                // The adapter still holds the likes, so the observers don't reload them.
                ignoreObservers = true
                stopLoading()
            }else{
                checkModalPromotion()
                fetchLikes(true, true)
            }
        } else {
            checkModalPromotion()
            fetchLikes(true, true)
        }
        // Stays false after a no-auth return, so the next view creation fetches again.
        isInstantiated = true
    }

    override fun onDestroyView() {
        infiniteScrollListener = null
        setVisibility(false)
        super.onDestroyView()
    }

    override fun onDestroy() {
        videoManager.removeKohii(this)
        super.onDestroy()
    }

    override fun onPause() {
        setVisibility(false)
        super.onPause()
    }

    override fun onResume() {
        // Reactivates video only when VideoManager considers this fragment the visible component,
        // and not in the resume that directly follows onViewCreated.
        if (!justDidOnViewCreated && videoManager.getVisibleComponent() == this) {
            setVisibility(true)
        }
        justDidOnViewCreated = false
        super.onResume()
    }

    override fun onNetworkStateChanged(isConnected: Boolean) {
        super.onNetworkStateChanged(isConnected)
        // Reconnecting triggers a full refresh from the first page, while losing the connection
        // only ends the refreshing state.
        if (isConnected) {
            requestDataRefresh()
        } else {
            onRefreshingStateChanged(false)
        }
    }

    private fun checkModalPromotion() {
        // The dialog is shown only for promotion type 1 whose uuid AppConfig still allows.
        adapter.getPromotionObject()?.let { object_ ->
            if (object_.type == 1 && AppConfig.shouldShowPromotionModal(object_.uuid)) {
                val promotionDialog = PromotionDialogFragment.newInstance(object_)
                promotionDialog.show(requireActivity().supportFragmentManager, "PROMOTION_DIALOG_FRAGMENT")
            }
        }
    }

    public override fun setLikesViewModelObservers() {
        likesViewModel.likesResult.observe(viewLifecycleOwner, Observer { result ->
            if (!ignoreObservers) {
                if (result != null) {
                    when (result.status) {
                        ApiResponse.Status.SUCCESS -> {
                            // Example: the adapter holds 20 posts and a 10-post page arrives with
                            // isFirstFetching false. tot then has 30 posts,
                            // startFollowersFetchingAt is 20, and followers are requested only for
                            // the last 10. An empty or null page leaves the adapter unchanged.
                            val fetchedLtks = result.data as List<LtkWithPublisher>?
                            fetchedLtks?.let {
                                if (it.isNotEmpty()) {
                                    val tot = ArrayList<LtkWithPublisher>()
                                    val startFollowersFetchingAt : Int
                                    if (isFirstFetching){
                                        startFollowersFetchingAt = 0
                                        tot.addAll(fetchedLtks)
                                    }else{
                                        startFollowersFetchingAt = likesAdapter.listOfLtks.size
                                        tot.addAll(likesAdapter.listOfLtks)
                                        tot.addAll(fetchedLtks)
                                    }
                                    fetchFollowers(tot, startFollowersFetchingAt)
                                }
                            }
                        }
                        ApiResponse.Status.ERROR -> {
                            // An expired session shows the alert. Otherwise an empty adapter
                            // outside a refresh shows the no-likes state, and in the remaining
                            // cases only the loading row stops.
                            if (result.apiError != null && result.apiError.apiException is SessionExpiredException) {
                                showSessionExpiredAlert()
                            } else if (!isRefreshing && !likesAdapter.hasLtks()) {
                                likesAdapter.showNoLikes()
                            } else {
                                likesAdapter.stopLoading()
                            }
                        }
                        else -> {}
                    }
                }
            }
            // Runs for every emission, including null results and ignored ones, so the refreshing
            // state always ends.
            onRefreshingStateChanged(false)
        })

        likesViewModel.likeResult.observe(viewLifecycleOwner, Observer { result ->
            val likeUnlikeDelta = result?.data as LikeUnlikeDelta?
            likeUnlikeDelta?.let { delta ->
                if (delta.timestamp >= acceptLikesUnlikesSince) {
                    // The delta is applied only when its timestamp is at or after the moment this
                    // view was created.
                    likesAdapter.addLike(delta.ltkWithPublisher)
                }
            }
        })

        likesViewModel.unlikeResult.observe(viewLifecycleOwner, Observer { result ->
            val likeUnlikeDelta = result?.data as LikeUnlikeDelta?
            likeUnlikeDelta?.let { delta ->
                if (delta.timestamp >= acceptLikesUnlikesSince) {
                    // Filtered by the same timestamp check as likes before the post is removed
                    // from the adapter.
                    likesAdapter.removeLike(delta.ltkWithPublisher)
                }
            }
        })
    }

    /**
     * Follower records are requested only for the new slice starting at startAt, and posts without
     * a profile id are left out of the request. ltksFromStartAt is a subList view of ltks, so
     * followers set on its posts also show up in the full list passed to update. When the
     * repository returns null, the full list is shown at once without follower data.
     */
    private fun fetchFollowers(ltks : List<LtkWithPublisher>, startAt : Int){
        val ltksFromStartAt = if (startAt == 0) ltks else ltks.subList(startAt, ltks.size)
        Timber.d("loading: adding followers startint at $startAt, size=${ltksFromStartAt.size}, tot=${ltks.size}")
        followersRepository.getFollowsForProfileIds(ltksFromStartAt.asSequence().map { ltkWithPublisher ->
            ltkWithPublisher.publisher?.profile?.id
        }.filterNotNull().toList().toTypedArray(),viewLifecycleOwner.lifecycleScope)?.observe(viewLifecycleOwner) { result ->
            if (!ignoreObservers) {
                var likesFollowers = result
                if (likesFollowers != null && likesFollowers.isSuccessful && likesFollowers.data != null) {
                    (likesFollowers.data as Followers).followers?.let { followers ->
                        for (fll in followers) {
                            for (ltk in ltksFromStartAt) {
                                if (ltk.publisher != null) {
                                    // Profile ids are matched without regard to case. A post can
                                    // pick up several matches, and the last matching follower
                                    // wins.
                                    if ((ltk.publisher?.profile?.id ?: "").equals(fll.profileId ?: "", true)) {
                                        ltk.publisher?.follower = fll
                                    }
                                }
                            }
                        }
                    }
                }
                // The whole merged list is sent, even when the follower request failed or returned
                // no data.
                likesAdapter.update(ltks)
            }
        } ?: likesAdapter.update(ltks)

    }

    override fun addOnScrollListener() {
        // Removing the old listener first keeps two listeners from both requesting the next page.
        if (infiniteScrollListener != null) {
            recyclerView?.removeOnScrollListener(infiniteScrollListener!!)
        }
        createNewScrollListener()
        super.addOnScrollListener()
    }

    private fun createNewScrollListener() {
        // No listener is attached when the RecyclerView or its layout manager is not yet set.
        recyclerView?.let {
            it.layoutManager?.let { layoutManager ->
                infiniteScrollListener = object : InfiniteScrollListener<LikesAdapter>(layoutManager, likesAdapter) {
                    override fun onFetchMoreData() {
                        fetchLikes(shouldClearCachedLtks = false, isFirstFetching = false)
                        if (ABTest.getShowNewFavoritesTab()) AmplitudeTrackingManager.logEvent("/page/favorites/posts/paginate")
                    }


                    override fun shouldFetchMoreData(): Boolean {
                        // Further pages are requested only while the view model reports more
                        // likes.
                        return likesViewModel.areThereMoreLikes()
                    }
                }

                recyclerView?.addOnScrollListener(infiniteScrollListener as InfiniteScrollListener<LikesAdapter>)
            }
        }
    }

    override fun onRecyclerViewScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Decorations are recomputed once scrolling stops, rather than on every scroll frame.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) recyclerView.invalidateItemDecorations()
    }

    fun fetchLikes(shouldClearCachedLtks: Boolean, isFirstFetching: Boolean) {
        this.isFirstFetching = isFirstFetching
        ignoreObservers = false
        // Only a clearing fetch that is not a first fetch is rate limited through SyncHelper.
        // requestDataRefresh passes isFirstFetching as true, so it skips this check.
        if (!isFirstFetching && shouldClearCachedLtks && !SyncHelper.allowToSync(1)) {
            onRefreshingStateChanged(false)
            return
        }
        if (NetworkUtilities.isOnline()) {
            // Only page-appending fetches show the adapter's loading row, which is posted so it
            // runs after the current layout pass.
            if (!shouldClearCachedLtks) recyclerView?.post { likesAdapter.startLoading() }
            SyncHelper.updateSyncTime(1)
            likesViewModel.fetchLikes(shouldClearCachedLtks) {}
        } else {
            onRefreshingStateChanged(false)
            // The offline toast appears only for clearing fetches, and failed pagination stays
            // silent.
            if (shouldClearCachedLtks) showNoNetworkToast()
        }
    }

    override fun requestDataRefresh() {
        super.requestDataRefresh()
        // Favorites badge posts are cleared before the full reload from the first page.
        FavoritesBadgeData.clearPosts()
        fetchLikes(shouldClearCachedLtks = true, isFirstFetching = true)
    }

    override fun onLikesLoaded(ltkWithPublishers: List<LtkWithPublisher>) {
        super.onLikesLoaded(ltkWithPublishers)
        // Skips update when both the adapter and the loaded list are empty.
        if (likesAdapter.hasLtks() || ltkWithPublishers.isNotEmpty()) {
            likesAdapter.update(ltkWithPublishers)
        }
    }

    override fun getLifeCycleOwner(): LifecycleOwner {
        return this
    }

    public override fun getViewLifeCycleOwner(): LifecycleOwner {
        // Falls back to the fragment itself because viewLifecycleOwner throws when no view exists.
        val lifecycleOwner = if (view == null) this else viewLifecycleOwner
        return lifecycleOwner
    }

    override fun getLifeCycleFragment(): Fragment {
        return this
    }

    override fun getLifeCycleActivity(): FragmentActivity {
        return requireActivity()
    }

    public override fun getComponent(): Any {
        return this
    }

    companion object {
        val TRACKING_NAME = "likes"
        /**
         * Gives the fragment an empty arguments bundle.
         */
        fun newInstance(): LikesFragment {
            val bundle = Bundle()
            val likesFragment = LikesFragment()
            likesFragment.arguments = bundle
            return likesFragment
        }
    }
}
