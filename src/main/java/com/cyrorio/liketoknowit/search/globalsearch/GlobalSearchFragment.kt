/*
 * Runs a search screen made of a toolbar search view over a recycler view, with results supplied
 * by GlobalSearchViewModel and an adapter built from it. The view model calls back into the
 * fragment through the delegate interfaces it implements, for example to switch between grid and
 * list layouts, to save and restore the scroll position, or to start a search. Setup has a fixed
 * order: onCreateView binds the view model, installs the adapter and layout manager, and fills the
 * search view from the arguments; then onViewCreated registers the network listener and observers,
 * styles the influencer-shop toolbar and loads data. Follow, unfollow and likes events come from
 * view models injected through Koin and are passed on to the view model and the adapter.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.databinding.GlobalSearchFragmentBinding
import com.cyrorio.liketoknowit.gridlayout.NpaStaggeredGridLayoutManager
import com.cyrorio.liketoknowit.likes.ui.LikesViewModel
import com.cyrorio.liketoknowit.linearlayout.NpaLinearLayoutManager
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchFragmentDelegate
import com.cyrorio.liketoknowit.search.globalsearch.delegates.RecyclerState
import com.cyrorio.liketoknowit.search.globalsearch.helpers.NetworkConnectionChange
import com.cyrorio.liketoknowit.search.globalsearch.helpers.RecyclerViewLoader
import com.cyrorio.liketoknowit.utilities.InfiniteScrollListener
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.widgets.FollowButton
import com.cyrorio.liketoknowit.widgets.ProductsDividerItemDecoration
import com.cyrorio.liketoknowit.widgets.RsGlideImageView
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class GlobalSearchFragment: Fragment(), LifeCycleDelegate, KoinComponent,
    FollowPublisherDelegate, GlobalSearchFragmentDelegate {

    companion object {
        const val ARG_QUERY_HINT = "ARG_QUERY_HINT"
        const val ARG_QUERY = "ARG_QUERY"
        const val TRACKING_NAME = "publisher-search"

        /**
         * The hint goes into the arguments only when it is non-null, and the query only when it is
         * non-null; for example, a null hint with the query "shoes" gives a bundle holding only
         * ARG_QUERY.
         */
        fun newInstance(globalSearchViewModel: GlobalSearchViewModel, queryHint: CharSequence?, query: String?): GlobalSearchFragment {
            val arguments = queryHint?.let { bundleOf(ARG_QUERY_HINT to it) } ?: Bundle()
            if (query != null) arguments.putString(ARG_QUERY, query)

            val globalSearchFragment = GlobalSearchFragment().apply {
                this.arguments = arguments
            }

            // The view model is set directly rather than through arguments, so it is lost if the
            // system recreates the fragment from its saved state; onCreateView then makes a new
            // one.
            globalSearchFragment.globalSearchViewModel = globalSearchViewModel
            // This points the view model's callbacks at the new fragment before it is returned, so
            // they reach this instance and not an earlier owner.
            globalSearchViewModel.setDelegates(globalSearchFragment)
            return globalSearchFragment
        }
    }

    private lateinit var binding: GlobalSearchFragmentBinding
    internal lateinit var globalSearchViewModel: GlobalSearchViewModel
    /**
     * Assigned by the callback passed to the search view's setDelegates in setSearchView.
     */
    private var globalSearchViewViewModel: GlobalSearchViewViewModel? = null

    private val likesViewModel: LikesViewModel by inject()
    private val followerViewModel: FollowerViewModel by inject()

    /**
     * Lets the likes observer push data into the adapter once for each setObservers call;
     * setObservers sets it back to true every time the view is created.
     */
    private var updateLikes = true

    private var infiniteScrollListener: InfiniteScrollListener<GlobalSearchAdapter>? = null

    /**
     * Holds the first visible position and the influencer-tab flag taken in saveRecyclerState; it
     * starts at position 0 on the posts tab.
     */
    override var recyclerState = RecyclerState(0, false)
        private set

    /**
     * A true connectivity flag runs refresh, and false is ignored; the listener is registered in
     * onViewCreated and unregistered in onDestroyView.
     */
    private val networkConnectionChange = NetworkConnectionChange(this) {
        if (it) refresh(it)
    }

    /**
     * Separates the first view creation from a view rebuilt on a retained fragment instance; in
     * the second case the existing results are re-notified and not fetched again.
     */
    private var isInstantiated = false

    override fun setQuery(query: String) {
        getSearchView().setQuery(query, false, false)
    }

    /**
     * A single instance is kept so that removeItemDecoration in setItemDecoration removes the same
     * object it later adds back, which stops dividers from stacking up; the second argument is 0
     * for the influencer shop and 1 otherwise.
     */
    val itemDecoration by lazy {
        ProductsDividerItemDecoration(
            resources.getDimensionPixelOffset(R.dimen.activity_small_8dp_horizontal_margin),
            if (globalSearchViewModel.version == Version.INFLUENCER_SHOP) 0 else 1
        )
    }

    /**
     * Runs the default network action, then repeats the current search through the search view.
     */
    private fun refresh(isConnected: Boolean) {
        networkConnectionChange.defaultNetworkChangeAction(isConnected)
        getSearchView().doSearch()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is tied to this fragment's lifecycle and enabled from creation, so while
        // the fragment is started a back press cancels the search view in place of the activity's
        // default back handling.
        requireActivity().onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                getSearchView().cancel()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = GlobalSearchFragmentBinding.inflate(inflater, container, false)
        // A view model is made here only when newInstance did not set one, as happens after the
        // system recreates the fragment.
        if (!::globalSearchViewModel.isInitialized) globalSearchViewModel = GlobalSearchViewModel().also { it.setDelegates(this) }
        // The view model must be bound first, because the lazy adapter and the layout manager
        // getter both read its state.
        setViewModel()
        setRecyclerView()
        setSearchView()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        networkConnectionChange.registerConnectionChange()
        setObservers()

        // The shop toolbar has to be set up before fetchData, which reads the search view's query
        // to choose what to load.
        checkSearchVersion()
        // Data is fetched on the first view creation or after a restore from saved state; a view
        // rebuilt on a retained instance only re-notifies the results it already holds.
        if ((savedInstanceState != null) || !isInstantiated) {
            isInstantiated = true
            fetchData()
        } else {
            globalSearchViewModel.notifyChanged(lifecycleScope)
        }
    }

    override fun onStop() {
        super.onStop()
        // Hides the keyboard whenever the fragment stops, so it does not stay open over the next
        // screen.
        activity?.let { UIUtilities.hideSoftInputForView(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        networkConnectionChange.unregisterConnectionChanged()
        activity?.let { UIUtilities.hideSoftInputForView(it) }
    }

    private fun setViewModel() {
        binding.viewModel = globalSearchViewModel
    }

    private fun setRecyclerView() {
        binding.recyclerView.adapter = adapter

        setLayoutManager()
    }

    /**
     * The adapter is built on first access, in setRecyclerView, because it needs a context; the
     * fragment is passed three times, once for each delegate role the adapter takes.
     */
    val adapter: GlobalSearchAdapter by lazy {
        GlobalSearchAdapter(
            globalSearchViewModel,
            this,
            this,
            this,
            requireContext(),
            Glide.with(requireContext())
        )
    }

    /**
     * Exposes the adapter's loader through the delegate interface.
     */
    override val loader: RecyclerViewLoader
        get() = adapter.loader

    // Grid for post results and the influencer shop, list otherwise
    private val layoutManager: RecyclerView.LayoutManager? get() =  if (context == null) null
                        else if ((globalSearchViewModel.mode == Mode.RESULTS &&
                            !globalSearchViewModel.isShowingInfluencers &&
                            !globalSearchViewModel.isNoResultsPosts) ||
                            globalSearchViewModel.version == Version.INFLUENCER_SHOP
                        )
                            /**
                             * A two-span vertical staggered grid; each read of this property
                             * builds a new manager, and it returns null when detached, in which
                             * case setLayoutManager does nothing.
                             */
                            NpaStaggeredGridLayoutManager(
                                2,
                                StaggeredGridLayoutManager.VERTICAL
                            )
                    else NpaLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
    

    /**
     * Scrolling is stopped before the decoration is changed, and the decoration is added under the
     * same condition that picks the grid, so the divider spacing applies only to grid layouts.
     */
    private fun setItemDecoration() {
        binding.recyclerView.stopScroll()
        binding.recyclerView.removeItemDecoration(itemDecoration)

        if ((globalSearchViewModel.mode == Mode.RESULTS &&
                    !globalSearchViewModel.isShowingInfluencers &&
                    !globalSearchViewModel.isNoResultsPosts) ||
                    globalSearchViewModel.version == Version.INFLUENCER_SHOP
        )
            binding.recyclerView.addItemDecoration(itemDecoration)
    }

    /**
     * The no-results state changes isNoResultsPosts, which can flip the grid-or-list choice, so
     * this only recomputes the layout.
     */
    override fun setNoResults() {
        setLayoutManager()
    }

    /**
     * Runs on the main dispatcher in lifecycleScope, so view model callbacks can call it. When the
     * computed manager differs from the current one, it installs the manager, reapplies the
     * decoration and replaces the scroll listeners: infinite paging in RESULTS mode, keyboard
     * hiding only otherwise. The manager must be set before the listener, because
     * createNewInfiniteOnScrollListener reads it from the recycler view.
     */
    override fun setLayoutManager() {
        lifecycleScope.launch(Dispatchers.Main) {
            layoutManager?.let {
                if (binding.recyclerView.layoutManager != it) {
                    binding.recyclerView.layoutManager = it

                    setItemDecoration()

                    if (globalSearchViewModel.mode == Mode.RESULTS) addInfiniteOnScrollListener()
                    else addNonInfiniteOnScrollListener()
                }
            }
        }
    }

    private fun addNonInfiniteOnScrollListener() {
        binding.recyclerView.clearOnScrollListeners()

        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only a downward scroll of more than 5 pixels hides the keyboard, so small
                // jitters and upward scrolls leave it open.
                if (dy > 5) UIUtilities.hideSoftInputForView(requireContext())
            }
        }
        binding.recyclerView.addOnScrollListener(scrollListener)
    }

    private fun addInfiniteOnScrollListener() {
        // Clearing first leaves only one paging listener attached after repeated layout changes.
        binding.recyclerView.clearOnScrollListeners()
        createNewInfiniteOnScrollListener()
    }

    private fun createNewInfiniteOnScrollListener() {
        // When the recycler view has no layout manager, no paging listener is created.
        binding.recyclerView.layoutManager?.let { layoutManager ->
            infiniteScrollListener = object : InfiniteScrollListener<GlobalSearchAdapter>(layoutManager, adapter) {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (dy > 5) UIUtilities.hideSoftInputForView(requireContext())
                }

                // In the influencer shop with an empty query, paging goes through fetchData and
                // loads more shop posts; otherwise it loads the next page of posts or publishers,
                // depending on the tab shown.
                override fun onFetchMoreData() {
                    if (globalSearchViewModel.version == Version.INFLUENCER_SHOP && getSearchView().query.isEmpty()
                    ) fetchData()
                    else if (!globalSearchViewModel.isShowingInfluencers) globalSearchViewModel.searchPosts()
                    else globalSearchViewModel.searchPublishers()
                    }

                // Outside RESULTS mode this is false unless in the influencer shop. In the shop
                // with an empty query it follows areThereMoreLtks; otherwise a non-null meta for
                // the current tab means more pages exist. For example, RESULTS mode on the posts
                // tab with a null resultsPostMeta gives false, so no further request is made.
                override fun shouldFetchMoreData(): Boolean =
                    if (globalSearchViewModel.mode != Mode.RESULTS &&
                        globalSearchViewModel.version != Version.INFLUENCER_SHOP) false
                    else if (globalSearchViewModel.version == Version.INFLUENCER_SHOP &&
                        getSearchView().query.isEmpty()
                    ) globalSearchViewModel.areThereMoreLtks
                    else if (!globalSearchViewModel.isShowingInfluencers) globalSearchViewModel.resultsPostMeta != null
                    else globalSearchViewModel.resultsPublishersMeta != null
            }
            binding.recyclerView.addOnScrollListener(infiniteScrollListener!!)
        }
    }

    private fun setSearchView() {
        getSearchView().apply {
            // The argument query is applied with the same flags as doSearch, whereas the setQuery
            // override passes false as its second flag.
            arguments?.getCharSequence(ARG_QUERY_HINT, null)?.let {
                setQueryHint(it)
            }
            arguments?.getString(ARG_QUERY, null)?.let { setQuery(it, true, false) }
        }.setDelegates(this, globalSearchViewModel) {
            globalSearchViewViewModel = it
        }
    }

    /**
     * Looked up inside the toolbar on every call, so it works only while the binding exists, after
     * onCreateView.
     */
    fun getSearchView(): GlobalSearchView = binding.globalSearchToolbar.findViewById<GlobalSearchView>(R.id.global_search_view)


    /**
     * Only the influencer-shop version with a non-null publisher changes the screen: it sets the
     * hint from the display name, shows the shop toolbar in place of the shadow, loads the avatar
     * or a placeholder drawable when the URL is null or empty, and sets up the follow button.
     */
    private fun checkSearchVersion() {
        when (globalSearchViewModel.version) {
            Version.INFLUENCER_SHOP -> {
                globalSearchViewModel.publisher?.let { publisher ->
                    getSearchView().setQueryHint(getString(R.string.search_string_posts, publisher.profile?.displayName))

                    binding.influencerToolbarArea.visibility = View.VISIBLE
                    binding.shadowView.visibility = View.GONE

                    binding.influencerToolbar.findViewById<TextView>(R.id.toolbar_title_field)?.let {
                        it.text = publisher.profile?.displayName
                    }

                    binding.influencerToolbar.findViewById<RsGlideImageView>(R.id.toolbar_publisher_image_view)?.also {
                        if (publisher.profile?.avatarUrl.isNullOrEmpty()) it.load(
                            requireContext(),
                            R.drawable.pub_profile_no_image_circle_background
                        )
                        else it.load(requireContext(), publisher.profile?.avatarUrl, publisher.profile?.avatarUrl, false)
                    }

                    binding.influencerToolbar.findViewById<FollowButton>(R.id.toolbar_publisher_follow_button)?.also {
                        it.visibility = View.VISIBLE
                        it.init(publisher, this, false, true)
                    }
                }
            }
            else -> return
        }
    }

    override fun doSearch(query: String) {
        getSearchView().setQuery(query, true, false)
    }

    /**
     * Switches the view model to the publisher tab and notifies it so the results are redrawn.
     */
    override fun doInfluencerResultsSearch() {
        getSearchView().setQuery(true, false)
        globalSearchViewModel.isShowingInfluencers = true
        globalSearchViewModel.notifyChange()
    }

    override fun saveRecyclerState() {
        val firstVisibleItemPosition = getFirstVisibleItemPosition()

        recyclerState = RecyclerState(firstVisibleItemPosition, globalSearchViewModel.isShowingInfluencers)
    }

    /**
     * A staggered grid reports one position per span, and the first span's value is used; for
     * example, spans at [4, 5] give 4. Any other manager type gives 0.
     */
    private fun getFirstVisibleItemPosition(): Int {
        var firstVisibleItemPosition = 0
        if (binding.recyclerView.layoutManager is NpaStaggeredGridLayoutManager) {
            val manager: NpaStaggeredGridLayoutManager = binding.recyclerView.layoutManager as NpaStaggeredGridLayoutManager
            firstVisibleItemPosition = (manager.findFirstVisibleItemPositions(IntArray(manager.spanCount)) ?: IntArray(0))[0]
        } else if (binding.recyclerView.layoutManager is NpaLinearLayoutManager) {
            firstVisibleItemPosition = (binding.recyclerView.layoutManager as NpaLinearLayoutManager).findFirstVisibleItemPosition()
        }
        return firstVisibleItemPosition
    }

    /**
     * Restores RESULTS mode and the saved tab, notifies the view model, and then scrolls to the
     * saved first item before clearing the search view's focus.
     */
    override fun submitPoppedResults(state: RecyclerState) {
        globalSearchViewModel.mode = Mode.RESULTS
        getSearchView().setSearchViews()
        UIUtilities.hideSoftInputForView(requireContext())
        globalSearchViewModel.isShowingInfluencers = state.isShowingInfluencers
        globalSearchViewModel.notifyChange()
        binding.recyclerView.scrollToPosition(state.firstVisibleItem)
        getSearchView().clearFocus()
    }

    private fun setObservers() {
        updateLikes = true

        val lifeCycleOwner = viewLifecycleOwner
        // The follow event acts only when the follower profile id is set, and the unfollow event
        // below only when it is null; the view model reports which items need their view holders
        // refreshed.
        followerViewModel.follow.observe(lifeCycleOwner) { publisher ->
            publisher?.let {
                if (it.follower?.profileId != null)
                    globalSearchViewModel.onPublisherFollowed(it) { itemsToNotify -> adapter.notifyViewHolders(itemsToNotify) }
            }
        }

        followerViewModel.unfollow.observe(lifeCycleOwner) { publisher ->
            publisher?.let {
                if (it.follower?.profileId == null)
                    globalSearchViewModel.onPublisherUnfollowed(it) { itemsToNotify -> adapter.notifyViewHolders(itemsToNotify) }
            }
        }

        // Likes reach the adapter once per view creation; later emissions are ignored until
        // setObservers runs again.
        likesViewModel.likes.observe(lifeCycleOwner) {
            if (updateLikes) {
                adapter.updateLikes(it)
                updateLikes = false
            }
        }
    }

    /**
     * Uses the same branch as paging: shop posts for the influencer shop with an empty query,
     * otherwise the general fetch in lifecycleScope.
     */
    internal fun fetchData() {
        if (globalSearchViewModel.version == Version.INFLUENCER_SHOP && getSearchView().query.isEmpty())
            globalSearchViewModel.fetchClickInInfluencerShopPosts()
        else
            globalSearchViewModel.fetchClickIn(lifecycleScope)
    }

    /**
     * Forwards the request to followerViewModel with the given scope; the result comes back
     * through the follow LiveData observed in setObservers.
     */
    override fun followPublisher(publisher: Publisher, page: String?, lifeCycleScope: CoroutineScope) {
        followerViewModel.followPublisher(publisher, lifeCycleScope)
    }

    override fun unfollowPublisher(publisher: Publisher, page: String?, lifeCycleScope: CoroutineScope) {
        followerViewModel.unfollowPublisher(publisher, lifeCycleScope)
    }

    override fun getFollowLifeCycleScope(): CoroutineScope = lifecycleScope
    override fun getLifeCycleOwner(): LifecycleOwner = this
    /**
     * Falls back to the fragment itself when there is no view, because viewLifecycleOwner throws
     * when the view is absent.
     */
    override fun getViewLifeCycleOwner(): LifecycleOwner = if (view == null) this else viewLifecycleOwner
    override fun getLifeCycleFragment(): Fragment = this
    override fun getLifeCycleActivity(): FragmentActivity = requireActivity()
}
