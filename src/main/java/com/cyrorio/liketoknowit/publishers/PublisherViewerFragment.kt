/*
 * Runs one creator's profile page. The page shows a header with background and avatar images, the
 * name and follower count, a follow button, a collections carousel, a gift guide banner, a search
 * pill and a two-column staggered grid of the creator's posts. onCreate reads the arguments into
 * publisher, profile and viewMode. onViewCreated then builds the views, observes
 * LtksByPublisherViewModel.resultsPosts (which feeds showLtks and the adapter) and calls fetchData
 * to load images, posts, follower statistics and carousels. Paging, filter changes and follow
 * callbacks re-enter through fetchLtksByPublisher or updateUI. In PUBLISHER mode, an edit runs
 * done, then updateChanges, then fetchProfile, then loadProfileView to refetch the profile and
 * reset the one-shot image flags.
 */
package com.cyrorio.liketoknowit.publishers

import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.fullstory.FS
import com.google.android.material.appbar.AppBarLayout
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.AccessLevel
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.collections.api.responses.ApiResponseCollections
import com.cyrorio.liketoknowit.compose.dailydropscarousel.dailydropitemcomposable.DailyDropItemComposable
import com.cyrorio.liketoknowit.compose.dailydropscarousel.viewmodels.DailyDropsCarouselVM
import com.cyrorio.liketoknowit.compose.giftguide.giftguidescarousel.GiftGuidesCarouselScreen
import com.cyrorio.liketoknowit.compose.giftguide.giftguidescarousel.viewmodels.GiftGuidesCarouselVM
import com.cyrorio.liketoknowit.compose.giftguidebanner.viewmodels.GiftGuideBannerVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.productoverflow.dpToPx
import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM
import com.cyrorio.liketoknowit.compose.search.viewmodels.InfluencerSearchVM
import com.cyrorio.liketoknowit.databinding.PublisherViewerFragmentLayoutBinding
import com.cyrorio.liketoknowit.discover.LtksFragment
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.gridlayout.NpaStaggeredGridLayoutManager
import com.cyrorio.liketoknowit.hashtags.giftguides.shopnowbanner.GiftGuideBannerView
import com.cyrorio.liketoknowit.influencercarousel.badges.InfluencerCarouselBadgeData
import com.cyrorio.liketoknowit.menutab.events.RefreshMenuEvent
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.publisher_flow.profiles.delegates.DoneDelegate
import com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile.EditProfileFragment
import com.cyrorio.liketoknowit.publisher_flow.thumby.DisplayMetricsUtil
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowersViewModel
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.SelectedFilterAdapter
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.MathUtils
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.SearchResultsInfo
import com.cyrorio.liketoknowit.utilities.ShareUtilities
import com.cyrorio.liketoknowit.utilities.UIUtilities
import com.cyrorio.liketoknowit.utilities.images.RsGlide
import com.cyrorio.liketoknowit.utilities.images.RsGlideUrl
import com.cyrorio.liketoknowit.utilities.mappers.toPublisherProfile
import com.cyrorio.liketoknowit.video.VideoManager
import com.cyrorio.liketoknowit.widgets.GridItemDecoration
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import common.Repo
import common.api.Api
import common.extensions.KotlinExtensions.nullIfEmpty
import common.format
import models.GiftGuide
import models.SingleProfileDelta
import models.dailydrops.DailyDrop
import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.dailydropflow.enums.DailyDropBorderStyle
import models.flows.dailydropflow.viewmodels.SingleCreatorDailyDropsVM
import models.flows.dailydropflows.AllCreatorsDailyDropsVM
import models.flows.video.flows.AllCreatorsVideosFlow
import models.flows.video.flows.SingleCreatorVideosFlow
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.inject
import timber.log.Timber
import models.Profile as ProfileModel

/**
 * DoneDelegate lets the edit-profile screen report completion through done(). SortFilterDelegate
 * is handed to the search view model, and its filter events below refetch the grid.
 */
@Suppress("MagicNumber", "MaxLineLength")
class PublisherViewerFragment : LtksFragment<PublisherViewerAdapter>(),
    DoneDelegate,
    LifeCycleDelegate,
    SortFilterDelegate {

    /**
     * These keys are shared by the newInstance builders that write the bundle and handleArguments,
     * which reads it back, so both sides must change together.
     */
    companion object {
        const val ARG_PUBLISHER = "PUBLISHER"
        const val ARG_VIEW_MODE = "ARG_VIEW_MODE"
        const val ARG_FOLLOWERS = "ARG_FOLLOWERS"
        const val ARG_PROFILE = "ARG_PROFILE"
        const val ARG_SOURCE = "ARG_SOURCE"
        const val ARG_NAVIGATION_TYPE = "ARG_NAVIGATION_TYPE"
        const val ARG_REFERRER_OVERRIDE = "ARG_REFERRER_OVERRIDE"

        /**
         * Exposed through trackingName and passed to ViewTracking.setCurrentView in onViewCreated.
         */
        const val TRACKING_NAME = "publisher"

        /**
         * Every other builder funnels through this one, so the bundle is used exactly as given.
         */
        fun newInstance(arguments: Bundle): PublisherViewerFragment {
            val fragment = PublisherViewerFragment()
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Only the publisher is stored. handleArguments therefore leaves viewMode as CONSUMER,
         * navigationType as "pushed-to" and profile as null.
         */
        fun newInstance(publisher: Publisher): PublisherViewerFragment {
            return newInstance(
                Bundle().apply {
                    putSerializable(ARG_PUBLISHER, publisher)
                }
            )
        }

        /**
         * Writes every argument key. profile defaults to an empty PublisherProfile rather than
         * null, so in PUBLISHER mode handleArguments copies that empty profile into
         * publisher.profile. referrerOverride may be stored as null.
         */
        fun newInstance(
            publisher: Publisher,
            viewMode: ViewMode = ViewMode.CONSUMER,
            followers: String = "",
            profile: PublisherProfile? = PublisherProfile(),
            source: String = "",
            navigationType: String = "",
            referrerOverride: String? = null
        ): PublisherViewerFragment {
            return newInstance(
                Bundle().apply {
                    putSerializable(ARG_PUBLISHER, publisher)
                    putSerializable(ARG_VIEW_MODE, viewMode)
                    putString(ARG_FOLLOWERS, followers)
                    putSerializable(ARG_PROFILE, profile)
                    putString(ARG_SOURCE, source)
                    putString(ARG_NAVIGATION_TYPE, navigationType)
                    putString(ARG_REFERRER_OVERRIDE, referrerOverride)
                }
            )
        }
    }

    /**
     * CONSUMER shows the follow button and checks follow state through validateFollowed. PUBLISHER
     * hides the follow and menu buttons, may offer an edit menu depending on access level, and
     * reloads its profile from PublisherFlowConfig and the API.
     */
    enum class ViewMode {
        CONSUMER,
        PUBLISHER
    }

    /**
     * Koin-injected. Used by fetchProfile and by the daily-drop view models built in
     * setAvatarImage.
     */
    val api: Api by inject()
    private val repo: Repo by inject()
    /**
     * Source of the post grid: initViewModel observes resultsPosts, fetchLtksByPublisher pages
     * through it, and the filter events edit its selected sets and read filterData.
     */
    internal val ltksByPublisherViewModel: LtksByPublisherViewModel by inject()
    private val videoManager: VideoManager by inject()
    /**
     * Scoped to this fragment by viewModels(), so it survives view recreation along with the
     * fragment.
     */
    private val followersViewModel: FollowersViewModel by viewModels()
    /**
     * Set from the statistics response, incremented on follow and decremented on unfollow; the
     * unfollow path never takes it below zero.
     */
    private var followersCount = 0
    private var viewMode = ViewMode.CONSUMER
    private val filterAdapter: SelectedFilterAdapter by lazy { SelectedFilterAdapter(this) }
    var publisher: Publisher? = null
    private var followers = ""
    var profile: PublisherProfile? = null
    private var source = ""
    /**
     * Kept as the default when the argument is missing. It is passed to trackNavigation and
     * reported as the event type in sendCollectionEvent.
     */
    private var navigationType = "pushed-to"
    private var referrerOverride: String? = null

    /**
     * Appbar offset in pixels past which the collapsed toolbar shows avatar and title. It starts
     * at 30 and becomes 160dp in pixels once resizeBackground runs; at density 2.0 that is 320.
     */
    private var scrollOffset = 30
    private var avatarUrl = ""
    private var bgUrl = ""

    /**
     * done() sets it after an edit, and a background load clears it whether it finishes or fails.
     * While it is true, updatePublisher and setProfileInfo skip reloading the avatar and
     * background.
     */
    @Volatile
    private var isEdited = false
    /**
     * True on a state restore or the first view of this instance. False when the view is rebuilt
     * on an instance whose onViewCreated already ran; in that case posts are not refetched and the
     * scroll position is kept.
     */
    private var thisIsANewFragment = false
    /**
     * Set at the end of onViewCreated and never cleared, so a later onViewCreated on the same
     * instance can tell it is a rebuilt view.
     */
    @Volatile
    private var isInstantiated = false
    /**
     * One-shot guards for the avatar, background, collections carousel and banner. onViewCreated
     * resets all four, and loadProfileView also resets the two image flags.
     */
    private var isAvatarLoaded = false
    private var isBackgroundLoaded = false
    private var isCollectionsCarouselInitialized = false
    private var isGiftGuideBannerInitialized = false
    /**
     * Not reset in onViewCreated, so the select-publisher event goes out once per fragment
     * instance even though the collections carousel is fetched again for each new view.
     */
    private var hasSentCollectionEvent = false
    /**
     * Kept across view recreation so a rebuilt view can reattach the same search state instead of
     * a blank one.
     */
    private var influencerSearchVM: InfluencerSearchVM? = null
    /**
     * Earliest time in milliseconds at which the global layout listener may run again, which
     * throttles it to once per 500 ms.
     */
    private var treeObserverNextCheckMs = 0L

    /**
     * Assigned only as a side effect of the lazy adapter below. Code that reads it before adapter
     * is first accessed throws UninitializedPropertyAccessException.
     */
    private lateinit var publisherViewerAdapter: PublisherViewerAdapter

    override val trackingName = TRACKING_NAME

    /**
     * Built once per fragment instance and kept across view recreation. The display name is
     * captured at creation, so later changes to publisher do not reach the adapter.
     */
    override val adapter: PublisherViewerAdapter by lazy {
        PublisherViewerAdapter(
            requireContext(),
            Glide.with(this),
            this,
            publisher?.profile?.displayName ?: ""
        ).also {
            publisherViewerAdapter = it
        }
    }

    override var layoutResourceId: Int = R.layout.publisher_viewer_fragment_composable_layout

    /**
     * A getter, so every read returns a new two-column vertical manager.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() = NpaStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

    /**
     * Spacing comes from dimen_small_8dp; the other three arguments pass straight to
     * GridItemDecoration.
     */
    override val itemDecoration: GridItemDecoration by lazy {
        GridItemDecoration(
            resources.getDimensionPixelOffset(R.dimen.dimen_small_8dp),
            false,
            false,
            75
        )
    }

    /**
     * Casts the base binding. It is valid only between onCreateView and onDestroyView.
     */
    private val listBinding: PublisherViewerFragmentLayoutBinding
        get() = binding as PublisherViewerFragmentLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the arguments before any view exists, so the lazy adapter and onViewCreated
        // already see publisher, profile and viewMode.
        handleArguments()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PublisherViewerFragmentLayoutBinding.inflate(
            inflater,
            container,
            false
        )

        return listBinding.root
    }

    /**
     * In CONSUMER mode the menu is left untouched. Otherwise only the admin access level inflates
     * the edit menu, and every other level clears it. A missing user or missing influencer data
     * counts as the NO_ACCESS code.
     */
    override fun initToolbar() {
        val toolbarLayoutBinding = listBinding.toolbarInclude

        if (viewMode != ViewMode.CONSUMER) {
            val accessLevel = currentUser?.influencerData?.accessLevel
                ?: AccessLevel.NO_ACCESS.code

            when (accessLevel) {
                AccessLevel.ADMIN.code -> {
                    toolbarLayoutBinding.toolbar.menu?.clear()
                    toolbarLayoutBinding.toolbar.inflateMenu(R.menu.pub_menu_generic_edit)
                    // Any menu item opens the edit screen. Returning false leaves the click
                    // unconsumed.
                    toolbarLayoutBinding.toolbar.setOnMenuItemClickListener {
                        editProfile()
                        false
                    }
                }
                else -> toolbarLayoutBinding.toolbar.menu?.clear()
            }
        }

        // The toolbar's own navigation icon is removed; back goes through backArrow to
        // Backstack.onAppBack.
        toolbarLayoutBinding.toolbar.navigationIcon = null
        toolbarLayoutBinding.backArrow.setOnClickListener { Backstack.onAppBack() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FS.addClass(view, "CreatorProfileScreen")
        FS.unmask(view)
        ViewTracking.setCurrentView(
            trackingName,
            publisher
        )

        // On first creation, savedInstanceState is null and isInstantiated is false, so this gives
        // true. When the view is rebuilt on the same instance, both are null and true, so it gives
        // false. After a process restore, savedInstanceState is non-null, so it gives true.
        thisIsANewFragment = savedInstanceState != null || !isInstantiated
        // Cleared so the one-shot loaders run again against the freshly inflated views.
        isGiftGuideBannerInitialized = false
        isCollectionsCarouselInitialized = false
        isAvatarLoaded = false
        isBackgroundLoaded = false
        // Records the viewed date under the profile id, or under an empty string when there is no
        // id.
        InfluencerCarouselBadgeData.setViewedDate(publisher?.profile?.id.orEmpty())

        // The observer is registered first so results from fetchData reach showLtks. setViews
        // assigns recyclerView and the search view model before fetchData and the scroll calls use
        // them.
        initViewModel()
        setViews()
        hideViews()
        addOnScrollListener()

        // A new fragment gets a fresh search view model and a navigation event. A rebuilt view
        // reuses the held view model.
        if (thisIsANewFragment) {
            createInfluencerSearchVM()
            trackNavigation(navigationType)
        } else {
            // Reattaches the held search state if it is an ISearchPillVM and otherwise builds a
            // new one. The field is then read back from the view so the field and the view hold
            // the same object.
            listBinding.globalSearchToolbar.globalSearchView.xmlViewState =
                (influencerSearchVM as? ISearchPillVM) ?: createInfluencerSearchVM() ?: InfluencerSearchVM().also { influencerSearchVM = it }
            influencerSearchVM = listBinding.globalSearchToolbar.globalSearchView.xmlViewState as? InfluencerSearchVM
        }

        fetchData()
        // Only a new fragment jumps to the top; a rebuilt view keeps its place.
        if (thisIsANewFragment) scrollToTop()
        showSortedBy()
        // Set after the setup above so that the next onViewCreated on this instance takes the
        // rebuilt-view path.
        isInstantiated = true

        // Fires on every layout pass and re-binds the search view model when the view shows a
        // different one, or creates one when none is held. It is skipped while videoManager
        // reports being backgrounded. For example, layouts at 0, 200 and 600 ms run the body at 0
        // and 600 only.
        listBinding.root.viewTreeObserver.addOnGlobalLayoutListener {
            if (!videoManager.isBackgrounded && System.currentTimeMillis() >= treeObserverNextCheckMs) {
                treeObserverNextCheckMs = System.currentTimeMillis() + 500L
                influencerSearchVM?.let {
                    if (listBinding.globalSearchToolbar.globalSearchView.isAttachedToWindow &&
                        listBinding.globalSearchToolbar.globalSearchView.xmlViewState != it) {
                        listBinding.globalSearchToolbar.globalSearchView.xmlViewState = it
                    }
                } ?: run {
                    createInfluencerSearchVM()?.let { vm ->
                        listBinding.globalSearchToolbar.globalSearchView.xmlViewState = vm
                    }
                }
            }
        }

        // In PUBLISHER mode this overwrites profile fields from PublisherFlowConfig and refetches
        // the profile; in CONSUMER mode it does nothing.
        updateChanges()
        adapter.setRequiredInfo(true)
    }

    /**
     * Reuses the view model already on the view when it is an InfluencerSearchVM and attaches a
     * new one otherwise. It then hands the view model this fragment, the posts view model and the
     * publisher, and sets the publisher on its globalSearchViewModel.
     */
    private fun setInfluencerSearch() {
        val searchVM = listBinding.globalSearchToolbar.globalSearchView.xmlViewState as? InfluencerSearchVM
            ?: InfluencerSearchVM(false, false, "", false, false, false).apply {
                listBinding.globalSearchToolbar.globalSearchView.xmlViewState = this
            }

        searchVM.apply {
            setDelegates(this@PublisherViewerFragment, this@PublisherViewerFragment, ltksByPublisherViewModel, publisher)
            globalSearchViewModel.publisher = publisher
        }
    }

    /**
     * Registers only when the RecyclerView has a layout manager. The listener captures the adapter
     * at registration time. Scrolling down with nothing further below and a non-empty grid
     * requests the next page.
     */
    override fun setOnScrollListener() {
        recyclerView?.layoutManager?.let { layoutManager ->
            val adapter = publisherViewerAdapter
            onScrollListener =
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Request the next page once the end of the grid is reached
                        if (dy > 0 && !recyclerView.canScrollVertically(1) &&
                            layoutManager.itemCount > 0 && adapter.itemCount > 0) {
                            fetchLtksByPublisher(skipEvent = true)
                        }
                    }
                }
        }

        // Nothing is added when no listener was built above.
        onScrollListener?.let {
            recyclerView?.addOnScrollListener(it)
        }
    }

    /**
     * A rebuilt view keeps the adapter and its posts, so only a new fragment refetches the posts.
     * Otherwise it just refreshes the search hint and filter chips.
     */
    private fun fetchData() {
        updatePublisher()

        if (thisIsANewFragment) {
            fetchLtksByPublisher(skipEvent = true)
        } else {
            setSearchHint()
            showSortedBy()
        }

        // Runs on every view, because the follower count and name labels live in the new view.
        fetchFollowersStatistics()
        postFetchData()
    }

    /**
     * The follow state is checked only for CONSUMER. In PUBLISHER mode the follow button is hidden
     * instead.
     */
    private fun postFetchData() {
        showCollectionsCarousel()
        showGiftGuideBanner()
        if (viewMode == ViewMode.CONSUMER) {
            validateFollowed()
        } else {
            listBinding.toolbarInclude.profileView.xmlViewState.followButtonVM.isFollowButtonVisible.value = false
        }
    }

    private fun showGiftGuideCarousel() {
        var giftGuides: List<GiftGuide>? = emptyList()
        var giftGuideProducts = mutableListOf<MutableList<LtkWithProduct>>(mutableListOf())

        viewOrLifeCycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            fetchGiftGuides()?.also { fetchedGiftGuides ->
                giftGuides = fetchedGiftGuides
                createGiftGuideLtks(giftGuides, giftGuideProducts)
            }
        }

        viewOrLifeCycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            setContent(giftGuides, giftGuideProducts)
            listBinding.giftGuideCarousel.visibility = View.VISIBLE
        }

        loadGiftGuideCache()
    }

    /**
     * Adds one inner list per guide and fills giftGuideProducts[index] with products from the
     * guide's cover photos. The guide's position is passed to fromGiftGuide counted from 1.
     */
    internal fun createGiftGuideLtks(giftGuides: List<GiftGuide>?, giftGuideProducts: MutableList<MutableList<LtkWithProduct>>) {
        giftGuides?.forEachIndexed { index, giftGuide ->
            val giftGuideLtk = LtkWithPublisher().fromGiftGuide(giftGuide, publisher, index + 1)
            giftGuideProducts.add(mutableStateListOf())
            giftGuide.coverPhotoUrls?.let { coverPhotoUrls ->
                for (j in 0..3) {
                    try {
                        giftGuideProducts[index].add(
                            LtkWithProduct(
                                giftGuideLtk,
                                Product(_imageUrl = coverPhotoUrls[j])
                            )
                        )
                    } catch (_: Exception) {
                        // No photo
                    }
                }
            }
        }
    }

    /**
     * Forces a refresh. It returns null when the response has no data, and returns an empty list
     * when any element is not a GiftGuide.
     */
    internal suspend fun fetchGiftGuides(): List<GiftGuide>? {
        return repo.fetchGiftGuideByProfileId(
            rsAccountId = publisher?.profile?.accountId.toString(),
            useCacheFeatureFlag = IsFeatureFlag.useNetworkCache(),
            forceRefresh = true,
            profileId = publisher?.profile?.id.toString()
        ).data?.let { data ->
            // Falls back to an empty list when the response holds anything but gift guides
            @Suppress("UNCHECKED_CAST")
            if (data.all { it is GiftGuide }) data as List<GiftGuide> else emptyList()
        }
    }

    /**
     * The composable renders nothing when giftGuides is null or empty.
     */
    private fun setContent(
        giftGuides: List<GiftGuide>?,
        giftGuideProducts: MutableList<MutableList<LtkWithProduct>>
    ) {
        listBinding.giftGuideCarousel.setContent {
            giftGuides.nullIfEmpty()?.let {
                val viewModel = createGiftGuideCarouselVM(
                    giftGuides ?: emptyList(),
                    giftGuideProducts
                )

                Timber.d("wlx: PublisherViewerFragment() GiftGuidesCarouselComposable")
                GiftGuidesCarouselScreen(viewModel)
            }
        }
    }

    private fun createGiftGuideCarouselVM(
        giftGuides: List<GiftGuide>,
        giftGuideProducts: MutableList<MutableList<LtkWithProduct>>
    ) = GiftGuidesCarouselVM(
        giftGuides = giftGuides,
        giftGuidesProducts = giftGuideProducts,
        owner = this,
        titleText = getString(R.string.gift_guide_my_gift_guides),
        publisher = publisher
    )

    /**
     * Calls the repository without forceRefresh and ignores the returned value.
     */
    private fun loadGiftGuideCache() {
        viewOrLifeCycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            repo.fetchGiftGuideByProfileId(
                rsAccountId = publisher?.profile?.accountId.toString(),
                useCacheFeatureFlag = IsFeatureFlag.useNetworkCache(),
                profileId = publisher?.profile?.id.toString()
            )
        }
    }

    /**
     * recyclerView is assigned first because the scroll listener and fetches read it. The
     * collapsed-toolbar avatar and title start hidden until the appbar scrolls past scrollOffset.
     */
    private fun setViews() {
        recyclerView = listBinding.recyclerView

        initToolbar()
        setInfluencerSearch()
        listBinding.toolbarInclude.profileView.xmlViewState.isAvatarVisible.value = false
        listBinding.toolbarInclude.profileView.xmlViewState.isTitleVisible.value = false
        if (viewMode != ViewMode.CONSUMER) {
            listBinding.toolbarInclude.profileView.xmlViewState.followButtonVM.isMenuButtonVisible.value = false
        }
        listBinding.globalSearchToolbar.icon.visibility = View.GONE
        listBinding.shareButton.setOnClickListener {
            publisher?.let {
                ShareUtilities.sharePublisher(it, requireActivity())
            }
        }
        // The filter chip list shares filterAdapter across views, so onDestroyView detaches it.
        listBinding.recyclerViewFilter.adapter = filterAdapter
    }

    private fun hideViews() {
        UIUtilities.hideSoftInputForView(requireContext())

        lifecycleScope.launch {
        }
    }

    /**
     * Called after posts arrive in CONSUMER mode. Images are skipped while an edit is pending.
     * Once the avatar or background is loaded, their one-shot flags make these calls do nothing.
     */
    private fun setProfileInfo() {
        listBinding.aboutYouText.text = profile?.aboutYou
        if (!isEdited) {
            bgUrl = profile?.bgImageUrl ?: ""
            showBackgroundImage(bgUrl)
            setProfilePicture()
        }
    }

    /**
     * This coroutine can only hide the banner; when checkFeedForBanner returns true the current
     * state is left as it is.
     */
    private fun showGiftGuideBanner() {
        viewOrLifeCycleOwner.lifecycleScope.launch {
            val showBanner = GiftGuideBannerVM.checkFeedForBanner(GiftGuideBannerView.SHOP)
            if (!showBanner) {
                listBinding.giftGuideBanner.xmlViewState.showGiftGuide.value = false
            }
        }
    }

    /**
     * The carousel is fetched once per view and needs a profile id. The callback makes the gift
     * guide banner short when the response lists one or more collections; a null list counts as 0,
     * so the banner stays full. The callback then sends the one-time collection event.
     */
    private fun showCollectionsCarousel() {
        if (!isCollectionsCarouselInitialized) {
            isCollectionsCarouselInitialized = true
            publisher?.profile?.id?.let { profileId ->
                listBinding.collectionsCarousel.fetchData(profileId, viewOrLifeCycleOwner) {
                    // Short gift guide banner when the creator has collections
                    (it as? ApiResponseCollections)?.let { apiResponseCollections ->
                        listBinding.giftGuideBanner.xmlViewState.isShortVersion.value = (apiResponseCollections.collections?.size
                            ?: 0) > 0
                    }
                    sendCollectionEvent()
                }
            }
        }
    }

    /**
     * A missing user or profile id becomes an empty string. When the view model returns no
     * LiveData, nothing is observed. Each emission stores the follower on the publisher and
     * rebinds the follow button.
     */
    private fun validateFollowed() {
        val currentUserId = User.getCurrentUser()?.userId
        val profileId = publisher?.profile?.id ?: ""
        followersViewModel.getFollowerByUserId(profileId, currentUserId ?: "")?.observe(viewOrLifeCycleOwner) { follower ->
            publisher?.follower = follower
            listBinding.toolbarInclude.viewCoachmarkAnchor
            listBinding.toolbarInclude.profileView.apply {
                publisher?.let {
                    xmlViewState.followButtonVM.apply {
                        this.publisher.value = it
                        this.followPublisherLEGACYDelegate = this@PublisherViewerFragment
                        // This page is already the profile, so the view-profile menu entry is
                        // turned off, and follow events report "publisher" as their source.
                        this.isShowViewProfileInMenu = false
                        this.followEventSource = { "publisher" }
                    }
                }
            }
        }
    }

    /**
     * Offline, it shows the display name and blog name. Online with no LiveData, it calls updateUI
     * once with the current count. A failed result keeps the previous count but still calls
     * updateUI, which then replaces the blog name label with the follower text.
     */
    private fun fetchFollowersStatistics() {
        if (NetworkUtilities.isOnlineOrToast()) {
            val publisherId = publisher?.profile?.id ?: ""
            followersViewModel.getFollowersStatisticsForProfileId(publisherId)?.observe(viewOrLifeCycleOwner) { result ->
                if (result != null && result.isSuccessful) {
                    result.data?.let { followersStatsDelta ->
                        followersCount = followersStatsDelta.followersStatistics?.followersCount ?: 0
                    }
                }
                updateUI()
            } ?: updateUI()
        } else {
            listBinding.usernameField.text = publisher?.profile?.displayName ?: ""
            listBinding.blogNameField.text = publisher?.profile?.blogName ?: ""
        }
    }

    /**
     * Replaces the held view model with a fresh one with its menu hidden, attaches it to the
     * search view, gives it the delegates and publisher, and returns it.
     */
    private fun createInfluencerSearchVM(): InfluencerSearchVM? {
        influencerSearchVM = InfluencerSearchVM(false, false, "", false, false, false).apply {
            isMenuVisible?.value = false
        }

        influencerSearchVM?.let {
            listBinding.globalSearchToolbar.globalSearchView.xmlViewState = it
        }

        (listBinding.globalSearchToolbar.globalSearchView.xmlViewState as InfluencerSearchVM).setDelegates(
            this,
            this,
            ltksByPublisherViewModel,
            publisher
        )
        return influencerSearchVM
    }

    private fun scrollToTop() {
        recyclerView?.scrollToPosition(0)
    }

    /**
     * Each result pairs the posts with one media-object collection that is set on every post. The
     * publisher's follower state is copied onto every post's publisher before the grid updates.
     */
    private fun initViewModel() {
        ltksByPublisherViewModel.resultsPosts.observe(viewOrLifeCycleOwner) { result ->
            val ltks = result.results.first
            val mediaObjects = result.results.second

            val follower = publisher?.follower
            for (ltkWithPublisher in ltks) {
                ltkWithPublisher.publisher?.follower = follower
                ltkWithPublisher.mediaObjects = mediaObjects
            }

            setSearchHint()
            showLtks(ltks)
        }
    }

    /**
     * Guarded so the event is sent at most once per instance. A missing publisher is reported as
     * an empty Publisher, and the collection count is read from the carousel's state.
     */
    private fun sendCollectionEvent() {
        if (!hasSentCollectionEvent) {
            hasSentCollectionEvent = true
            val collectionsCount = listBinding.collectionsCarousel.xmlViewState.collectionsCount

            EventTrackingManager.selectPublisher(
                publisher = publisher ?: Publisher(ProfileLegacy()),
                hasCollections = collectionsCount > 0,
                numberOfColetions = collectionsCount,
                type = navigationType,
                source = source,
                searchTerm = null,
                searchType = null,
                referrerOverride = referrerOverride
            )
        }
    }

    private fun setSearchHint() {
        listBinding.globalSearchToolbar.globalSearchView.xmlViewState.searchHint.value = searchHint
    }

    /**
     * Falls back to a literal when the fragment has no context.
     */
    private val searchHint: String
        get() = context?.getString(R.string.search_posts) ?: "Search Posts"

    /**
     * The first post's publisher supplies the profile id, bio and background URL. A null or empty
     * bio or URL does not overwrite the existing value. An empty or null result stops the loading
     * indicator and gives the adapter an empty list.
     */
    private fun showLtks(ltks: List<LtkWithPublisher>?) {
        if (!ltks.isNullOrEmpty()) {
            val publisher = ltks[0].publisher
            val publisherProfileId = publisher?.profile?.id
            val aboutYou = ltks[0].publisher?.profile?.bio
            val bgImageUrl = ltks[0].publisher?.profile?.bgImageUrl
            profile?.apply {
                id = publisherProfileId
                if (!aboutYou.isNullOrEmpty()) {
                    this.aboutYou = aboutYou
                }
                if (!bgImageUrl.isNullOrEmpty()) {
                    this.bgImageUrl = bgImageUrl
                }
            }

            publisherViewerAdapter.update(ltks)
            if (viewMode == ViewMode.CONSUMER) {
                setProfileInfo()
            }
        } else {
            publisherViewerAdapter.stopLoading()
            publisherViewerAdapter.update(emptyList())
        }
    }

    /**
     * The edit screen receives this fragment as its delegate, so finishing it calls done().
     */
    private fun editProfile() {
        KotlinExtensions.showComposableFragment(
            clazz = EditProfileFragment::class.java,
            args = bundleOf(
                "PROFILE_ID_KEY" to PublisherFlowConfig.currentProfileId
            ),
            onFragmentCreated = { fragment, _ ->
                (fragment as EditProfileFragment).setDelegates(this)
            }
        )
    }

    /**
     * Missing keys keep the current defaults. In PUBLISHER mode, publisher.profile is replaced by
     * a copy of profile, or by an empty ProfileLegacy when profile is null.
     */
    fun handleArguments() {
        arguments?.apply {
            publisher = getSerializable(ARG_PUBLISHER) as? Publisher
            (getSerializable(ARG_VIEW_MODE) as? ViewMode)?.let {
                viewMode = it
            }
            followers = getString(ARG_FOLLOWERS, "") ?: ""
            profile = getSerializable(ARG_PROFILE) as? PublisherProfile
            source = getString(ARG_SOURCE, "") ?: ""
            // Bundle.getString returns the default when the key is missing or holds null.
            navigationType = getString(ARG_NAVIGATION_TYPE, "pushed-to")
            referrerOverride = getString(ARG_REFERRER_OVERRIDE)

            if (viewMode == ViewMode.PUBLISHER) {
                publisher?.profile = profile?.copyToProfile() ?: ProfileLegacy()
            }
        }
    }

    /**
     * A count of 0 leaves blogNameField empty. Otherwise the plural form is chosen by the exact
     * count, and the shortened number from MathUtils.reduceNumber is formatted into it.
     */
    private fun updateUI() {
        val followersString = StringBuilder()
        if (followersCount > 0) {
            val quantity = resources.getQuantityString(
                R.plurals.followers_count,
                followersCount,
                MathUtils.reduceNumber(followersCount)
            )
            followersString.append(quantity)
        }

        listBinding.usernameField.text = publisher?.profile?.displayName ?: ""
        listBinding.blogNameField.text = followersString.toString()
    }

    /**
     * Reacts only to this page's profile, comparing ids without regard to case. The count is
     * decremented only while above zero, and the follow button is rebound before the labels are
     * refreshed.
     */
    override fun onPublisherUnfollowed(publisher: Publisher?) {
        super.onPublisherUnfollowed(publisher)
        publisher ?: return
        if (publisher.profile.id.equals(this.publisher?.profile?.id, ignoreCase = true)) {
            if (followersCount > 0) {
                followersCount--
            }
            this.publisher = publisher
            try {
                // Failures setting the button state are swallowed so the count label still
                // updates.
                listBinding.toolbarInclude.profileView.xmlViewState.followButtonVM.publisher.value = publisher
            } catch (e: Exception) {
                // ignore
            }
            updateUI()
        }
    }

    /**
     * Same matching as the unfollow path, but the count is incremented with no upper check.
     */
    override fun onPublisherFollowed(publisher: Publisher?) {
        super.onPublisherFollowed(publisher)
        publisher ?: return
        if (publisher.profile.id.equals(this.publisher?.profile?.id, ignoreCase = true)) {
            followersCount++
            this.publisher = publisher
            try {
                listBinding.toolbarInclude.profileView.xmlViewState.followButtonVM.publisher.value = publisher
            } catch (e: Exception) {
                // ignore
            }
            updateUI()
        }
    }

    /**
     * The avatar is reloaded unless an edit is pending. The background comes from profile in
     * PUBLISHER mode and from publisher in CONSUMER mode, and an edited PUBLISHER page leaves the
     * background alone. The follow button gets a new state holder rather than a new value.
     */
    private fun updatePublisher() {
        if (!isEdited) {
            setProfilePicture()
        }

        when {
            viewMode == ViewMode.PUBLISHER && !isEdited -> {
                val bgUrl = profile?.bgImageUrl ?: ""
                this.bgUrl = bgUrl
                showBackgroundImage(bgUrl)
            }
            viewMode == ViewMode.CONSUMER -> {
                val bgUrl = publisher?.profile?.bgImageUrl ?: ""
                this.bgUrl = bgUrl
                showBackgroundImage(bgUrl)
            }
        }

        publisher?.let {
            listBinding.toolbarInclude.profileView.xmlViewState.followButtonVM.apply {
                this.publisher = mutableStateOf(it)
                this.followPublisherLEGACYDelegate = this@PublisherViewerFragment
                this.followEventSource = { "publisher" }
            }
        }
    }

    private fun setProfilePicture() {
        avatarUrl = publisher?.profile?.avatarUrl ?: ""
        setAvatarImage(avatarUrl)
    }

    private fun setNoAvatarImage() {
        listBinding.profileImageView.setImageResource(R.drawable.av_filled)
    }

    /**
     * Guarded by isAvatarLoaded, so only the first call per view loads anything. Later calls are
     * ignored until onViewCreated or loadProfileView resets the flag.
     */
    private fun setAvatarImage(avatarImgUrl: String) {
        if (!isAvatarLoaded) {
            isAvatarLoaded = true

            // These flows exist only to feed the daily-drop avatar; without the feature flag they
            // are built and then left unused.
            val videosFlow = AllCreatorsVideosFlow()
            val dailyDropsVM = AllCreatorsDailyDropsVM(videosFlow, api)
            var publisherDailyDrops: SingleCreatorDailyDropsFlow? = null

            if (IsFeatureFlag.showDailyDropAvatarOnShop()) {
                publisherDailyDrops = publisher?.profile?.id?.let {
                    SingleCreatorDailyDropsFlow(DailyDrop(it)).also { flow ->
                        (flow.state as SingleCreatorDailyDropsVM).run {
                            borderType = DailyDropBorderStyle.SINGLE
                            // The avatar size is 90dp converted with the system display density;
                            // at density 3.0 that is 270 px.
                            avatarSizePx = (90F * Resources.getSystem().displayMetrics.density).toInt()
                        }
                        publisher?.profile?.let { profile ->
                            flow.updateProfile(
                                ProfileModel(
                                    id = profile.id,
                                    avatarUrl = profile.avatarUrl,
                                    displayName = profile.displayName
                                )
                            )
                        }
                        // Registers the single creator's flow with the videos flow before the item
                        // fetch starts.
                        videosFlow.updateCreators(mutableListOf<SingleCreatorVideosFlow>(flow))

                        // The fetch runs on a MainScope coroutine rather than the view's lifecycle
                        // scope.
                        MainScope().launch {
                            (flow.state as SingleCreatorDailyDropsVM).fetchItems(
                                flow.profile.value,
                                this@PublisherViewerFragment.api,
                                IsFeatureFlag.useNetworkCache(),
                                20
                            )
                        }
                    }
                }
            }

            // Copied to a local val so the null check below smart-casts it.
            val dailyDropsFlow = publisherDailyDrops
            // The composable avatar replaces the XML image views and their circle background, and
            // it returns early so no Glide request is made.
            if (IsFeatureFlag.showDailyDropAvatarOnShop() && dailyDropsFlow != null) {
                listBinding.apply {
                    profileImageViewPadding.visibility = View.GONE
                    profileImageView.visibility = View.GONE
                    avatarImageLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    avatarImageLayout.setBackgroundResource(0)

                    profileImageComposeView.visibility = View.VISIBLE
                    profileImageComposeView.setContent {
                        Modifier.background(Color.Blue)
                        // A 100dp circle converted to pixels, together with the same 100dp size,
                        // is passed to the carousel view model.
                        val circleSize = 100.dp.dpToPx().toInt()
                        // remember keeps one view model across recompositions of this content.
                        val carouselVM = remember {
                            DailyDropsCarouselVM(
                                this@PublisherViewerFragment.api,
                                circleSize,
                                100.dp,
                                listOf(publisher?.profile ?: ProfileLegacy()),
                                dailyDropsVM,
                                LazyListState(),
                                false
                            )
                        }
                        DailyDropItemComposable(carouselVM, dailyDropsFlow, 0, false)
                    }
                }
                return
            }

            // Restores the XML avatar views in case this view showed the composable avatar
            // earlier.
            listBinding.profileImageComposeView.visibility = View.GONE
            listBinding.profileImageView.visibility = View.VISIBLE
            listBinding.profileImageViewPadding.visibility = View.VISIBLE
            listBinding.avatarImageLayout.setBackgroundResource(R.drawable.border_circle_background)

            val profileImageView = listBinding.profileImageView
            // Appends fixed quality, format and width query parameters and passes the profile id
            // as the second argument. When no URL is returned, nothing is loaded.
            val glideUrl =
                RsGlideUrl.getGlideUrl(
                    "$avatarImgUrl?q=75&fm=pjpg&w=300",
                    publisher?.profile?.id ?: ""
                )
            glideUrl?.let {
                RsGlide
                    .load(Glide.with(requireContext()), glideUrl, null)
                    .placeholder(R.drawable.ltk_image_placeholder)
                    .error(R.drawable.av_filled)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning true marks the failure as handled so Glide does not apply
                            // the error drawable itself; av_filled is set directly instead.
                            setNoAvatarImage()
                            return true
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            model: Any,
                            target: Target<Bitmap>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            isAvatarLoaded = true
                            // Returning false lets Glide put the bitmap into the view.
                            return false
                        }
                    })
                    .apply(RequestOptions.circleCropTransform())
                    .into(profileImageView)
            }
        }
    }

    private fun setNoBackgroundImage() {
        listBinding.backgroundImageView.setImageDrawable(null)
    }

    /**
     * Skipped after a successful load until onViewCreated or loadProfileView resets the flag. The layout is first sized for an image, then
     * reverted to the teal fallback when no URL can be built.
     */
    private fun showBackgroundImage(url: String) {
        if (!isBackgroundLoaded) {
            // The layout is sized for an image before the request, so the view has its final
            // geometry while the placeholder shows.
            resizeBackground(true)

            try {
                // The same string is passed as both arguments.
                val backgroundImageUrl = RsGlideUrl.getGlideUrl(url, url)
                if (backgroundImageUrl == null) {
                    resizeBackground(false)
                    return
                }
                RsGlide
                    .load(Glide.with(requireContext()), backgroundImageUrl, null)
                    .placeholder(R.drawable.ltk_image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .listener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // A failed load leaves isBackgroundLoaded false, so a later call tries
                            // again.
                            isEdited = false
                            setNoBackgroundImage()
                            return true
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            model: Any,
                            target: Target<Bitmap>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            isBackgroundLoaded = true
                            // Clears the pending edit so later profile updates may reload images.
                            isEdited = false
                            return false
                        }
                    })
                    .into(listBinding.backgroundImageView) ?: resizeBackground(false)
            } catch (e: IllegalStateException) {
                Timber.e(e)
            }
        }
    }

    /**
     * Both cases set the same geometry: scrollOffset 160dp, info block top margin 216dp and avatar
     * top margin 186dp. At density 2.0 these are 320, 432 and 372 px. Only the no-image case also
     * paints the teal fallback color.
     */
    private fun resizeBackground(hasImage: Boolean) {
        try {
            if (!hasImage) {
                listBinding.backgroundImageView.setBackgroundColor(
                    resources.getColor(
                        R.color.runway_creator_teal_50,
                        requireContext().getTheme()
                    )
                )
            }

            scrollOffset = DisplayMetricsUtil.convertDpToPixel(160F, requireContext()).roundToInt()

            val influencerDataParams = listBinding.influencerDataLayout.layoutParams as? ViewGroup.MarginLayoutParams
            influencerDataParams?.topMargin =
                DisplayMetricsUtil.convertDpToPixel(216F, requireContext()).roundToInt()
            // The edited params are set back so the view picks up the new margin.
            listBinding.influencerDataLayout.layoutParams = influencerDataParams

            (listBinding.avatarImageLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                DisplayMetricsUtil.convertDpToPixel(186F, requireContext()).roundToInt()
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    /**
     * Requires a network connection, set arguments and a publisher. The loading indicator is
     * posted to the RecyclerView and stopped from the fetch callback. Offline, the indicator is
     * stopped instead, and with no arguments nothing happens.
     */
    internal fun fetchLtksByPublisher(skipEvent: Boolean) {
        if (NetworkUtilities.isOnlineOrToast()) {
            if (arguments != null) {
                recyclerView?.post {
                    publisherViewerAdapter.startLoading()
                }
                publisher?.let {
                    ltksByPublisherViewModel.fetchLtksByPublisherRxWithoutAlgolia(it, skipEvent) {
                        recyclerView?.post {
                            publisherViewerAdapter.stopLoading()
                        }
                    }
                }
            }
        } else {
            recyclerView?.post {
                publisherViewerAdapter.stopLoading()
            }
        }
    }

    /**
     * The offset listener is added here and removed in onPause, so it is attached only while the
     * page is resumed.
     */
    override fun onResume() {
        super.onResume()
        context?.let { UIUtilities.hideSoftInputForView(it) }
        listBinding.appBarLayout.addOnOffsetChangedListener(onOffsetChangedListener)
    }

    override fun sortByShowResultsEvent(isRelevant: Boolean) {
    }

    /**
     * Replaces both selection sets, drops the paging metadata and clears the adapter's posts so
     * the fetch starts from the first page. The filter chips are then shown from filterData, or
     * hidden when it is empty.
     */
    override fun filterByShowResultsEvent(selectedRetailers: Set<String>, selectedMediaTypes: Set<String>) {
        ltksByPublisherViewModel.selectedRetailers.clear()
        ltksByPublisherViewModel.selectedRetailers.addAll(selectedRetailers)
        ltksByPublisherViewModel.selectedMediaTypes.clear()
        ltksByPublisherViewModel.selectedMediaTypes.addAll(selectedMediaTypes)
        ltksByPublisherViewModel.resultsPostsMeta = null
        publisherViewerAdapter.ltks.clear()
        fetchLtksByPublisher(skipEvent = false)
        if (ltksByPublisherViewModel.filterData.isNotEmpty()) {
            listBinding.recyclerViewFilter.visibility = View.VISIBLE
            filterAdapter.update(ltksByPublisherViewModel.filterData)
        } else {
            listBinding.recyclerViewFilter.visibility = View.GONE
        }
    }

    override fun filterRemoveEvent(name: String) {
        // The name is removed from both sets, because a chip may be a retailer or a media type.
        ltksByPublisherViewModel.selectedRetailers.remove(name)
        ltksByPublisherViewModel.selectedMediaTypes.remove(name)
        ltksByPublisherViewModel.resultsPostsMeta = null
        publisherViewerAdapter.ltks.clear()
        fetchLtksByPublisher(skipEvent = false)
        if (ltksByPublisherViewModel.filterData.isNotEmpty()) {
            listBinding.recyclerViewFilter.visibility = View.VISIBLE
            filterAdapter.update(ltksByPublisherViewModel.filterData)
        } else {
            listBinding.recyclerViewFilter.visibility = View.GONE
        }
    }

    /**
     * The offset grows more negative as the appbar collapses, hence the absolute value. With
     * scrollOffset 320, offset -400 shows the avatar and title and -100 hides them. The work is
     * posted to run after the current layout.
     */
    private val onOffsetChangedListener = AppBarLayout.OnOffsetChangedListener { _, offset ->
        listBinding.appBarLayout.post {
            if (Math.abs(offset) >= scrollOffset) {
                listBinding.toolbarInclude.profileView.xmlViewState.isAvatarVisible.value = true
                listBinding.toolbarInclude.profileView.xmlViewState.isTitleVisible.value = true
            } else {
                listBinding.toolbarInclude.profileView.xmlViewState.isAvatarVisible.value = false
                listBinding.toolbarInclude.profileView.xmlViewState.isTitleVisible.value = false
            }
        }
    }
    override fun onPause() {
        super.onPause()
        listBinding.appBarLayout.removeOnOffsetChangedListener(onOffsetChangedListener)
    }

    /**
     * Marks the page as edited, refreshes the profile and posts RefreshMenuEvent on the main bus.
     */
    override fun done() {
        isEdited = true
        updateChanges()
        MainBus.sBus.post(RefreshMenuEvent())
    }

    /**
     * Only the PUBLISHER page copies the current id, name and avatar from PublisherFlowConfig
     * before refetching.
     */
    private fun updateChanges() {
        if (viewMode == ViewMode.PUBLISHER) {
            profile?.apply {
                id = PublisherFlowConfig.currentProfileId
                displayName = PublisherFlowConfig.currentProfileDisplayName
                avatarUrl = PublisherFlowConfig.currentProfileAvatarUrl
            }
            fetchProfile()
        }
    }

    /**
     * Runs on an IO scope. The JSON is decoded with the shared format, so profile becomes null
     * when the response has no profile. A null id skips the request. Any exception is only logged,
     * and the views are not touched.
     */
    private fun fetchProfile() {
        common.CoroutineScope.ioScope.launch {
            try {
                profile?.id?.let { profileId ->
                    api
                        .profile
                        .fetchProfileById(profileId, false)
                        .let {
                            val fetchedProfile = format.decodeFromString(SingleProfileDelta.serializer(), it).profile
                            profile = fetchedProfile?.toPublisherProfile()
                        }

                    // View updates must run on the main thread.
                    withContext(Dispatchers.Main) {
                        loadProfileView()
                    }
                }
            } catch (e: Exception) {
                Timber.d("fetchProfile -> error: ${e.message}")
            }
        }
    }

    /**
     * Copies the fetched profile into publisher and clears both image flags, so the background and
     * avatar load again even if they loaded before.
     */
    internal fun loadProfileView() {
        listBinding.aboutYouText.text = profile?.aboutYou
        publisher?.profile = profile?.copyToProfile() ?: ProfileLegacy()
        bgUrl = profile?.bgImageUrl ?: ""
        isBackgroundLoaded = false
        showBackgroundImage(bgUrl)
        avatarUrl = profile?.avatarUrl ?: ""
        isAvatarLoaded = false
        setAvatarImage(avatarUrl)
    }

    override fun showGoToMyFeedButton() {
    }

    override fun showPostmatchEvent(show: Boolean) {
    }

    /**
     * Updates the search results info before the base class tears down the fragment.
     */
    override fun onDestroy() {
        SearchResultsInfo.updateOnDestroy()
        super.onDestroy()
    }

    /**
     * The lazy adapter outlives the view, so its view holders are cleared and both RecyclerViews
     * drop their adapters and references to the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        onScrollListener = null
        adapter.clearViewHolders()
        recyclerView?.adapter = null
        recyclerView = null
        listBinding.recyclerViewFilter.adapter = null
    }

    /**
     * The sorted-by row is hidden in every case. The chip list is shown only when there are
     * filters to show.
     */
    private fun showSortedBy() {
        listBinding.sortedByView.visibility = View.GONE
        if (ltksByPublisherViewModel.filterData.isNotEmpty()) {
            listBinding.recyclerViewFilter.visibility = View.VISIBLE
            filterAdapter.update(ltksByPublisherViewModel.filterData)
        } else {
            listBinding.recyclerViewFilter.visibility = View.GONE
        }
    }
}
