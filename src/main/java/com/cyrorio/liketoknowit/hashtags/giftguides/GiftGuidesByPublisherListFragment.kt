/*
 * Shows one publisher's gift guide posts in a two-column staggered grid under a profile header,
 * with pull-to-refresh and infinite scroll. Arguments read in onCreateView set the hashtag and
 * publisher. fetchData then asks the injected view model for posts filtered by that publisher id
 * and hashtag, while the adapter's loader tracks loading state. The lazily built adapter registers
 * itself on the view model, so binding must be inflated before the adapter is first touched. The
 * companion object builds share URLs for gift guide, product set and other hashtags.
 */
package com.cyrorio.liketoknowit.hashtags.giftguides

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.compose.kotlinextensions.publisherEncoding
import com.cyrorio.liketoknowit.databinding.GiftGuideFragmentBinding
import com.cyrorio.liketoknowit.gridlayout.NpaStaggeredGridLayoutManager
import com.cyrorio.liketoknowit.publishers.AlternatePublisherData
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.followers.ui.FollowerViewModel
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.InfiniteScrollListener
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.ShareHashtagTask
import com.cyrorio.liketoknowit.widgets.GridItemDecoration
import com.cyrorio.liketoknowit.widgets.PullToRefreshDrawable
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycle
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate
import kotlinx.coroutines.CoroutineScope
import models.StaticHashTag
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import java.util.regex.Pattern

class GiftGuidesByPublisherListFragment :
    Fragment(),
    FollowPublisherDelegate,
    KoinComponent {

    /**
     * Injected through Koin, and shared with the adapter as both its data source and its owner.
     */
    internal val giftGuideByPublisherListViewModel: GiftGuideByPublisherListViewModel by inject()
    private val followerViewModel: FollowerViewModel by inject()

    /**
     * Survives view recreation on the back stack, so returning to this fragment without saved
     * state reuses the loaded data instead of refetching.
     */
    private var isInstantiated = false
    /**
     * Replaced by ARG_HASHTAG in handleArguments; it stays at the default only when no arguments
     * exist.
     */
    private var giftGuideHashTag: String = GIFT_GUIDE_HASHTAG
    private var alternatePublisherData: AlternatePublisherData? = null
    private var lifeCycleDelegate: LifeCycleDelegate? = null
    private lateinit var composeView: ComposeView

    internal lateinit var binding: GiftGuideFragmentBinding
    private lateinit var infiniteScrollListener: InfiniteScrollListener<GiftGuidesByPublisherListAdapter>
    /**
     * The also block writes to binding.recyclerView, so the first access must come after
     * inflation; setRecyclerView is that first access. The binding lambdas are deferred, so the
     * adapter always reads the current binding.
     */
    val adapter: GiftGuidesByPublisherListAdapter by lazy {
        GiftGuidesByPublisherListAdapter(
            { binding.root },
            giftGuideByPublisherListViewModel,
            { binding.pullToRefreshLayout },
            Glide.with(this)
        ).also {
            giftGuideByPublisherListViewModel.adapter = it
            binding.recyclerView.adapter = it
        }
    }
    /**
     * The predicate flags the last two positions: with itemCount 10 it returns true for 8 and 9.
     */
    val itemDecoration: GridItemDecoration by lazy {
        GridItemDecoration(
            resources.getDimensionPixelOffset(R.dimen.dimen_small_8dp),
            false,
            false,
            100,
            { adapter.itemCount - 1 == it || adapter.itemCount - 2 == it }
        )
    }
    /**
     * Setting this first installs the loader's refresh callback, a refresh=true fetch that clears
     * the spinner. It then mirrors the loader's state, read back through the getter, onto the
     * pull-to-refresh layout.
     */
    var isRefreshing: Boolean
        get() = adapter.loader.isRefreshing
        set(value) {
            adapter.loader.onRefresh = {
                fetchData(refresh = true) {
                    binding.pullToRefreshLayout.isRefreshing = false
                }
            }
            adapter.loader.isRefreshing = value
            onRefreshingStateChanged(isRefreshing)
        }
    val trackingName: String
        get() = TRACKING_NAME

    /**
     * Builds a new manager on every read, so it is read only once, in setRecyclerView;
     * createOnScrollListener takes the attached instance from the RecyclerView instead.
     */
    val layoutManager: RecyclerView.LayoutManager
        get() = NpaStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

    /**
     * page is ignored; following goes through the follower view model within the given scope.
     */
    override fun followPublisher(
        publisher: Publisher,
        page: String?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (Boolean) -> Unit
    ) {
        followerViewModel.followPublisher(publisher, lifeCycleScope, runWhenDone = runWhenDone)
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
     * Tied to the fragment's lifecycle rather than its view's, so follow calls are not cancelled
     * when only the view is destroyed.
     */
    override fun getFollowLifeCycleScope(): CoroutineScope = this.lifecycleScope

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Arguments must be read before the profile header and the first fetch use the hashtag and
        // publisher.
        handleArguments()
        binding = GiftGuideFragmentBinding.inflate(inflater, container, false)
        this.lifeCycleDelegate = LifeCycle(this, binding.root)
        // Runs after inflation, because the lazy adapter and item decoration reach into binding.
        setRecyclerView()
        setPullToRefresh()
        return binding.root
    }

    // region setup methods
    private fun setRecyclerView() {
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.addItemDecoration(itemDecoration)
    }

    private fun setPullToRefresh() {
        val context = requireContext()
        val pullToRefresh = PullToRefreshDrawable(context, binding.pullToRefreshLayout)
        binding.pullToRefreshLayout.setRefreshDrawable(pullToRefresh)
        // A user pull always reloads from the start, and the spinner is cleared from the fetch's
        // completion callback.
        binding.pullToRefreshLayout.setOnRefreshListener {
            fetchData(refresh = true) {
                binding.pullToRefreshLayout.isRefreshing = false
            }
        }
    }

    private fun onRefreshingStateChanged(isRefreshing: Boolean) {
        binding.pullToRefreshLayout.isRefreshing = isRefreshing
    }

    // endregion
    //  region JetPack Compose
    private fun setProfileView() {
        val publisher = alternatePublisherData?.publisher
        // Without a publisher, the description and follow/share state are left at their layout
        // defaults.
        if (publisher != null) {
            binding.description.visibility = View.VISIBLE
            binding.description.text = alternatePublisherData?.description
            val xmlViewState = binding.profileView.xmlViewState
            xmlViewState.isTitleBold = true
            xmlViewState.onClick = {
                showPublisher(publisher)
            }
            val vm = xmlViewState.followButtonVM
            // The follow button is hidden and only sharing is offered; the share builds a
            // StaticHashTag from the current hashtag.
            vm.isFollowButtonVisible.value = false
            vm.isShareButtonVisible.value = true
            vm.publisher.value = publisher
            vm.followPublisherLEGACYDelegate = this
            vm.followEventSource = { TRACKING_NAME }
            vm.shareButtonClick = {
                (requireActivity() as BaseActivity).apply {
                    ShareHashtagTask(this, publisher, createGiftGuideHashtag()).execute()
                }
            }
        }

        // The ComposeView is built once per fragment instance and reused when the view is
        // recreated; its composition is disposed when the view tree's lifecycle is destroyed.
        if (!this::composeView.isInitialized) {
            composeView = ComposeView(binding.profileView.context).apply {
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            }
        }
        setContent()
        binding.backButton.setOnClickListener { activity?.onBackPressed() }
    }

    fun setContent() {
        // The log line runs on each recomposition, showing which publisher the profile header is
        // rendered for.
        composeView.setContent {
            val displayName = alternatePublisherData?.publisher?.profile?.displayName
            Timber.d( "composition: vh: GiftGuideListFragment setContent{} for $displayName")

            binding.profileView.Content()
        }
    }

    private fun createGiftGuideHashtag() =
        StaticHashTag(
            key = giftGuideHashTag,
            heroImage = giftGuideByPublisherListViewModel.data.getOrNull(0)?.ltk?.heroImage
                ?: alternatePublisherData?.publisher?.profile?.avatarUrl
                ?: "https://www.storefront.example/static/icons/icon_512x512.53088e.png" // uses the avatar image if no gift guides loaded
        )

    private fun showPublisher(publisher: Publisher?) {
        // A null publisher posts nothing; otherwise the selection event goes out on the app-wide
        // bus.
        publisher?.let { MainBus.sBus.post(PublisherSelectedEvent(it)) }
    }

    // endregion
    // region Lifecycle Methods
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tags the root with a FullStory class name and unmasks it so the screen's content is
        // recorded.
        FS.addClass(view, "GiftGuidesByPublisherListScreen")
        FS.unmask(view)

        setProfileView()
        // Fetches on first creation or when restoring saved state. A back-stack return with a null
        // bundle and isInstantiated already true skips the fetch and keeps the adapter's data.
        if (savedInstanceState != null || !isInstantiated) {
            fetchData(refresh = true) {
                binding.pullToRefreshLayout.isRefreshing = false
            }
            isInstantiated = true
        }
        createOnScrollListener()
        ViewTracking.setCurrentView(trackingName)
    }

    // endregion
    private fun createOnScrollListener() {
        // Clears listeners so repeated onViewCreated calls don't stack several infinite scroll
        // listeners that would fetch twice.
        binding.recyclerView.clearOnScrollListeners()
        binding.recyclerView.layoutManager?.let { safeLayoutManager ->
            infiniteScrollListener = object : InfiniteScrollListener<GiftGuidesByPublisherListAdapter>(
                safeLayoutManager,
                adapter
            ) {
                override fun onFetchMoreData() {
                    fetchData(refresh = false) {
                        binding.pullToRefreshLayout.isRefreshing = false
                    }
                }

                // Pages further only while the view model reports more data.
                override fun shouldFetchMoreData(): Boolean = giftGuideByPublisherListViewModel.isThereMoreData()
            }
            binding.recyclerView.addOnScrollListener(infiniteScrollListener)
        }
    }

    internal fun fetchData(refresh: Boolean, runWhenDone: () -> Unit) {
        // When offline the loader is stopped and runWhenDone is not invoked; the callback only
        // runs on the online path, after the view model finishes.
        if (NetworkUtilities.isOnlineOrToast()) {
            adapter.loader.startLoading()
            giftGuideByPublisherListViewModel.fetchAllGiftGuideLtks(
                publisherId = alternatePublisherData?.publisher?.profile?.id ?: "",
                hashTag = giftGuideHashTag,
                refresh = refresh
            ) {
                runWhenDone()
            }
        } else {
            adapter.loader.stopLoading()
        }
    }

    private fun handleArguments() {
        arguments?.let { arguments ->
            giftGuideHashTag = arguments.getString(ARG_HASHTAG, GIFT_GUIDE_HASHTAG) ?: GIFT_GUIDE_HASHTAG
            // as? yields null for a missing or differently typed value rather than throwing.
            alternatePublisherData = arguments.getSerializable(ARG_ALTERNATE_PUBLISHER_DATA) as? AlternatePublisherData
        }
    }

    companion object {
        const val GIFT_GUIDE_HASHTAG = "LTKGiftGuide"
        const val PRODUCT_SETS_HASHTAG = "productsets"
        const val GIFT_GUIDE_CATEGORY = "GiftGuide"
        const val TRACKING_NAME = "my-gift-guides"
        const val ARG_HASHTAG = "ARG_HASHTAG"
        const val ARG_ALTERNATE_PUBLISHER_DATA = "ARG_ALTERNATE_PUBLISHER_DATA"
        const val showFollowingOnlySuffix = "?following=true"
        /**
         * DOTALL lets the match span lines. Without a case flag it only matches the lowercase tag,
         * e.g. "see #ltkgiftguide!" matches.
         */
        val giftGuideHashtagRegexPattern: Pattern = Pattern.compile("""(?s).*#\b${GIFT_GUIDE_HASHTAG.lowercase()}\b.*""")
        /**
         * Case-insensitive and word-bounded, used with contains: "ltkgiftguide" matches, but
         * "MyLTKGiftGuide" does not, since y to L is no word boundary.
         */
        val giftGuideTagContainsRegex = Regex("""(?is)\b$GIFT_GUIDE_HASHTAG\b""")
        val productSetsTagContainsRegex = Regex("""(?is)\b$PRODUCT_SETS_HASHTAG\b""")

        /**
         * Packs both values into arguments so they survive recreation; eventData goes in as a
         * Serializable.
         */
        fun newInstance(hashtag: String = GIFT_GUIDE_HASHTAG, eventData: AlternatePublisherData): GiftGuidesByPublisherListFragment =
            GiftGuidesByPublisherListFragment().apply {
                arguments = bundleOf(
                    ARG_ALTERNATE_PUBLISHER_DATA to eventData,
                    ARG_HASHTAG to hashtag
                )
            }

        fun shareForHashtag(publisher: Publisher?, hashtag: StaticHashTag): String {
            // Gift guide is tested first, so a key holding both tags gets the gift guide link.
            return when {
                hashtag.key.contains(giftGuideTagContainsRegex) -> {
                    shareForGiftGuide(publisher)
                }
                hashtag.key.contains(productSetsTagContainsRegex) -> {
                    shareForProductSets(hashtag, publisher)
                }
                else -> {
                    "https://www.storefront.example/hashtags/${hashtag.key.lowercase().trimStart('#')}"
                }
            }
        }

        fun shareForGiftGuide(publisher: Publisher?): String {
            // An encoded display name yields /explore/<name>/giftguide; a missing publisher, name
            // or empty encoding falls back to the gift guide hashtag page.
            val result = publisher?.profile?.displayName?.let { publisherEncoding(it) }.takeUnless { it.isNullOrEmpty() }?.let {
                "https://www.storefront.example/explore/$it/${GIFT_GUIDE_CATEGORY.lowercase()}"
            } ?: "https://www.storefront.example/hashtags/${GIFT_GUIDE_HASHTAG.lowercase()}"
            return result
        }

        fun shareForProductSets(hashtag: StaticHashTag, publisher: Publisher?): String {
            // The link is built from hashtag.title as the prefix, then the encoded name,
            // productsets and hashtag.actual. A missing or empty name falls back to the
            // productsets hashtag page.
            val result = publisher?.profile?.displayName?.let { publisherEncoding(it) }.takeUnless { it.isNullOrEmpty() }?.let {
                "${hashtag.title}explore/$it/${PRODUCT_SETS_HASHTAG.lowercase()}/${hashtag.actual}"
            } ?: "https://www.storefront.example/hashtags/${PRODUCT_SETS_HASHTAG.lowercase()}"
            return result
        }
    }
}
