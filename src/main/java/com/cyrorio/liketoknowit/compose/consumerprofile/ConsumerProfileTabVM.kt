package com.cyrorio.liketoknowit.compose.consumerprofile

import android.os.Handler
import android.os.Looper

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.memory.FullBleedVideoPresence
import com.cyrorio.liketoknowit.compose.discoverv2.CreatorWithPosts
import com.cyrorio.liketoknowit.compose.favoriteposts.FavoritePostsVM
import com.cyrorio.liketoknowit.compose.favoriteproduct.FavoriteProductsVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorsScreenVM
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.feed.following.events.UpdateRecentlyShoppedEvent
import com.cyrorio.liketoknowit.publishers.PublishersRepository
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.RecentlyShoppedProductsViewModel
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.wishcollection.api.normalizedSavedEntityKey
import com.cyrorio.liketoknowit.wishcollection.wish.LtkWithProduct
import com.squareup.otto.Subscribe

import common.CoroutineScope
import common.Repo
import common.api.Api

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext

import models.flows.flowlistchange.FlowListChangeType
import models.flows.followinglistflow.FollowingFollowerType
import models.flows.followinglistflow.FollowingListFlow

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Orchestrates Profile tab for [ConsumerProfileTabScreen] shell and each segment.
 */
class ConsumerProfileTabVM(
    private val owner: LifecycleOwner,
    val surfaceKind: ConsumerProfileSurfaceKind = ConsumerProfileSurfaceKind.SelfProfileTab,
    /** When set, renders that publisher's profile in the current tab. */
    val peerPublisherForSurface: Publisher? = null,
) : ITabScreen, IVideoContent, ScrollToTopDelegate, KoinComponent {

    override val videoContent = VideoContent(TabScreen.ConsumerProfile.name)

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var registeredBus = false

    data class DeferredFollowChange(
        val followerType: FollowingFollowerType,
        val changeType: FlowListChangeType,
        val profileId: String
    )

    /** Keyed by follow target so only the latest change per creator/brand applies on full-bleed close. */
    val deferredFollowChangesByKey = LinkedHashMap<Pair<FollowingFollowerType, String>, DeferredFollowChange>()
    val deferredFollowChangesLock = Any()

    init {
        /**
         * The peer surface needs a non-blank profile id; construction fails otherwise.
         */
        if (surfaceKind == ConsumerProfileSurfaceKind.PeerFromDiscoverFollowedBy) {
            val publisher = peerPublisherForSurface
            check(publisher != null && publisher.profile.id.isNotBlank()) {
                "peerPublisherForSurface required for PeerFromDiscoverFollowedBy"
            }
            Timber.d(
                "ConsumerProfileTabVM PEER init: profile.id=%s surfaceKind=%s",
                publisher.profile.id, surfaceKind
            )
        }
        /**
         * The peer surface shows another user's profile, so it skips follow, profile-edit and
         * recently-shopped updates, which all concern the signed-in user.
         */
        if (!isPeerFromDiscoverFollowedBy()) {
            observeFollowChanges()
            observeFollowChangesFlushOnFullBleedClose()
            observeProfileEdits()
            registerRecentlyShoppedBusListener()
        }
    }

    /**
     * Display name for the current peer surface with best-effort fallback chain:
     *   1. Loaded shell `displayNameOverride`
     *   2. Loaded shell `profileHandleTitle` (the username)
     *   3. Card-time `peerPublisherForSurface.profile.displayName`
     *   4. Card-time `peerPublisherForSurface.profile.blogName`
     *   5. null
     *
     * Always null on the self-profile surface.
     */
    val peerDisplayName: String?
        get() {
            if (!isPeerFromDiscoverFollowedBy()) return null
            return shellState.value.displayNameOverride?.takeIf { it.isNotBlank() }
                ?: shellState.value.profileHandleTitle?.takeIf { it.isNotBlank() }
                ?: peerPublisherForSurface?.profile?.displayName?.takeIf { it.isNotBlank() }
                ?: peerPublisherForSurface?.profile?.blogName?.takeIf { it.isNotBlank() }
        }

    private fun registerRecentlyShoppedBusListener() {
        // The bus registration and the lifecycle observer are set up on the main thread; calls
        // from other threads re-post themselves there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { registerRecentlyShoppedBusListener() }
            return
        }
        // Guards against a second registration, which would deliver each event twice.
        if (registeredBus) {
            return
        }
        try {
            MainBus.sBus.register(this)
            // Only marked registered after register succeeds, so a failed register never triggers
            // an unregister on destroy.
            registeredBus = true
            owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    if (!registeredBus) {
                        return
                    }
                    try {
                        MainBus.sBus.unregister(this@ConsumerProfileTabVM)
                    } catch (e: Exception) {
                        Timber.w(e, "ConsumerProfileTabVM MainBus.unregister failed")
                    } finally {
                        // Cleared even when unregister throws, so a later destroy does not retry
                        // it.
                        registeredBus = false
                    }
                }
            })
        } catch (e: Exception) {
            Timber.w(e, "ConsumerProfileTabVM MainBus.register failed")
        }
    }

    @Subscribe
    fun onUpdateRecentlyShopped(event: UpdateRecentlyShoppedEvent) {
        if (isPeerFromDiscoverFollowedBy()) return
        val recentlyShopped = event.ltkWithProduct
        // The prepend mutates Compose state lists, so it is applied on the main scope.
        CoroutineScope.mainScope.launch {
            applyOptimisticRecentlyShoppedPrepend(recentlyShopped)
            // Marks the list stale so the next tab show refetches, while the optimistic row stays
            // visible until then.
            recentlyViewedNeedsRefresh = true
        }
    }

    /** Prepends [item] deduped by [Product.id], then loads its details in the background when needed. */
    internal fun applyOptimisticRecentlyShoppedPrepend(item: LtkWithProduct) {
        // Copy first, then clear and refill, so the dedupe reads a stable snapshot of the list.
        val next = prependRecentlyShoppedDeduped(recentlyViewedProducts.toList(), item)
        recentlyViewedProducts.clear()
        recentlyViewedProducts.addAll(next)
        hydrateRecentlyShoppedItemIfNeeded(item)
    }

    private fun hydrateRecentlyShoppedItemIfNeeded(item: LtkWithProduct) {
        if (!shouldHydrateRecentlyShoppedItem(item)) return
        val product = item.product
        CoroutineScope.ioScope.launch {
            hydrateRecentlyShoppedItemIfNeeded(product)
        }
    }

    private fun observeProfileEdits() {
        owner.lifecycleScope.launch {
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                FollowingListFlow.profileEditedEvents.collect {
                    ProfileEditsBlock(this@ConsumerProfileTabVM).execute()
                }
            }
        }
    }

    var consumerProfileShellNamesAppliedForUserId: String? = null
    /** Prevents [fetchPeerConsumerShellIfNeeded] from re-running after the same user id has been applied. */
    var peerShellAppliedForUserId: String? = null

    fun isPeerFromDiscoverFollowedBy(): Boolean = surfaceKind == ConsumerProfileSurfaceKind.PeerFromDiscoverFollowedBy

    val shellState = mutableStateOf(
        when {
            // Peer shell starts from the card-time publisher data so the header shows immediately
            // before the peer fetch returns; handle prefers blog name, display name prefers
            // display name.
            surfaceKind == ConsumerProfileSurfaceKind.PeerFromDiscoverFollowedBy && peerPublisherForSurface != null -> {
                val profile = peerPublisherForSurface.profile
                val uuid = profile.id
                ConsumerProfileShellState(
                    profileHandleTitle = profile.blogName?.takeIf { it.isNotBlank() } ?: profile.displayName,
                    displayNameOverride = profile.displayName?.takeIf { it.isNotBlank() } ?: profile.blogName,
                    avatarUrlOverride = profile.serverAvatarUrl?.takeIf { it.isNotBlank() } ?: profile.avatarUrl,
                    shareUrlOverride = consumerProfileInviteShareUrl(uuid)
                )
            }
            else -> ConsumerProfileShellState()
        }
    )

    /** Set once the initial profile reveal has finished; see [markInitialProfileRevealComplete]. */
    val isInitialProfileRevealComplete = mutableStateOf(false)

    fun markInitialProfileRevealComplete() {
        isInitialProfileRevealComplete.value = true
    }

    fun isInitialProfileRevealContentReady(): Boolean =
        isConsumerProfileInitialRevealContentReady(
            isInitialProfileRevealComplete.value,
            isPeerFromDiscoverFollowedBy(),
            shellState.value,
            favoritePostsState.ltksWithPublisher.isNotEmpty(),
            favoritePostsState.isRefresh.value,
        )

    private val publishersRepository: PublishersRepository by inject()
    internal val api: Api by inject()
    internal val repo: Repo by inject()
    private val discoverDisposable = CompositeDisposable()
    private var prefetchRan = false
    private var discoverCarouselLoaded = false

    /** Recommended creators for [DiscoverProfileCarousel] (from [PublishersRepository.fetchRecommendedCreators]). */
    val discoverCarouselPublishers = mutableStateListOf<Publisher>()
    /** Follow sheet body, built from the carousel creators. */
    val discoverSheetCreatorsWithPosts = mutableStateOf<List<CreatorWithPosts>>(emptyList())
    /** Avatar URLs for the follow sheet's "following" strip. */
    val discoverSheetFollowingAvatarUrls = mutableStateOf<List<String>>(emptyList())
    val showDiscoverMoreSheet = mutableStateOf(false)
    val brandsSearchQuery = mutableStateOf(TextFieldValue(""))
    /**
     * The peer's `profile.id`, used as the user id for the peer's Posts, Brands, Creators and
     * favorites reads; null on the self-profile surface.
     */
    val peerConsumerContentUserId: String? =
        if (surfaceKind == ConsumerProfileSurfaceKind.PeerFromDiscoverFollowedBy) {
            val id = peerPublisherForSurface?.profile?.id?.takeIf { it.isNotBlank() }
            Timber.d(
                "ConsumerProfileTabVM peerConsumerContentUserId=%s (profile.id=%s, uuid=%s)",
                id,
                peerPublisherForSurface?.profile?.id,
                peerPublisherForSurface?.profile?.consumerProfileUuid
            )
            id
        } else {
            null
        }

    /** Consumer profile uuid passed to the favorite-products wishes read. */
    val peerConsumerProfileUuid: String? =
        peerPublisherForSurface?.profile?.consumerProfileUuid?.takeIf { it.isNotBlank() }

    /** Brands segment; reads the peer's brands when [peerConsumerContentUserId] is set. */
    val brandsTabState: ConsumerProfileBrandsVM = ConsumerProfileBrandsVM().apply {
        publicProfileBrandsUserId = peerConsumerContentUserId
    }

    /** Shared scroll state for the profile [LazyColumn]. */
    val lazyListState = LazyListState(0, 0)

    /** Bumped from [scrollToTop]; the screen scrolls the profile list to the top when it changes. */
    val profileLazyScrollToTopGeneration = mutableStateOf(0)

    /** Whether the Discover carousel section is shown; initially only on the self-profile surface. */
    val showDiscoverCarouselSection = mutableStateOf(surfaceKind == ConsumerProfileSurfaceKind.SelfProfileTab)

    val profileSegmentPage = mutableIntStateOf(POSTS_PAGE)

    /**
     * In-sticky-header search query for the top-level CREATORS tab.
     * Kept separate from `creatorsState.searchText`.
     */
    val creatorsLocalSearchText = mutableStateOf(TextFieldValue(""))

    private val initialPeerName: String? = peerPublisherForSurface?.profile?.let {
        if (isPeerFromDiscoverFollowedBy()) {
            it.displayName?.takeIf { name -> name.isNotBlank() }
                ?: it.blogName?.takeIf { name -> name.isNotBlank() }
        } else {
            null
        }
    }

    /**
     * Favorites for the shown profile. On the peer surface, saved posts and products are read by
     * [peerConsumerContentUserId]; the favorite-products wishes read also gets [peerConsumerProfileUuid].
     * Data is refreshed for the self profile, or for a peer with a content user id.
     */
    var favoritePostsState: FavoritePostsVM = FavoritePostsVM(owner, peerConsumerContentUserId, initialPeerName).apply {
        // A peer without a content user id gets no refresh, since there is nothing to read for it.
        refreshData = surfaceKind == ConsumerProfileSurfaceKind.SelfProfileTab || peerConsumerContentUserId != null
    }
    var favoriteProductsState: FavoriteProductsVM = FavoriteProductsVM(owner, peerConsumerContentUserId, initialPeerName).apply {
        publicProfileWishesUserUuid = peerConsumerProfileUuid
        refreshData = surfaceKind == ConsumerProfileSurfaceKind.SelfProfileTab || peerConsumerContentUserId != null
    }

    val productsSubTabIndex = mutableIntStateOf(PRODUCTS_SUBTAB_RECENTLY_VIEWED)
    private val recentlyShoppedVM: RecentlyShoppedProductsViewModel by inject()

    /** Recently shopped products shown in the Recently Viewed sub-tab. */
    val recentlyViewedProducts = mutableStateListOf<LtkWithProduct>()
    val isRecentlyViewedLoading = mutableStateOf(false)
    var recentlyViewedFetched = false

    /** Set after [UpdateRecentlyShoppedEvent] so the next Profile tab show refetches without wiping optimistic rows. */
    private var recentlyViewedNeedsRefresh = false

    val needsInitialRecentlyViewedFetch: Boolean
        get() = !recentlyViewedFetched && !isRecentlyViewedLoading.value

    /**
     * Lists state is created only on first access; reset refreshes it only if it was created.
     */
    private val _listsState = lazy { ConsumerProfileListsVM(owner) }

    val listsState: ConsumerProfileListsVM get() = _listsState.value

    /**
     * The CREATORS segment uses [CreatorsScreenVM] directly, with two flags flipped on
     * vs. its defaults:
     *
     * - [CreatorsScreenVM.isCreatorsListTopBarDisabled]
     * - [CreatorsScreenVM.useIosProfileFollowersListLayout]
     */
    var creatorsState: CreatorsScreenVM = CreatorsScreenVM().apply {
        useIosProfileFollowersListLayout.value = true
        isCreatorsListTopBarDisabled.value = true
        publicProfileFollowsUserId = peerConsumerContentUserId
    }

    /**
     * Fetches the signed-in user's `name`, `displayName` and avatar and applies them to the
     * shell, once per user id. The share URL is left as is.
     */
    fun fetchConsumerProfileShellNamesIfNeeded() {
        if (isPeerFromDiscoverFollowedBy()) return
        val uid = User.currentUser?.userId?.takeIf { it.isNotBlank() } ?: return
        if (uid == consumerProfileShellNamesAppliedForUserId) return
        CoroutineScope.ioScope.launch {
            try {
                val u = repo.updateProfile().await()
                val updatedName = u.name
                val displayName = u.displayName
                // Prefer the dedicated `influencerData.consultantImage` for influencers; fall back
                // to the generic `avatarUrl` for consumers.
                val updatedAvatar = u.influencerData?.consultantImage?.takeIf { it.isNotBlank() }
                    ?: u.avatarUrl
                // State writes happen on the main thread; the applied user id is recorded before
                // the bail-out below, so a user with no handle is not refetched on each tab show.
                withContext(Dispatchers.Main) {
                    consumerProfileShellNamesAppliedForUserId = uid
                    if (!isPeerFromDiscoverFollowedBy()) {
                        // Handle comes from the blogger tracking id, then the fetched name; with
                        // neither, the shell is left untouched.
                        val bt = "@${User.currentUser?.influencerData?.bloggerTrackingId ?: updatedName ?: return@withContext}"
                        val dn = displayName ?: updatedName
                        shellState.value = shellState.value.copy(
                            profileHandleTitle = bt,
                            displayNameOverride = dn,
                            avatarUrlOverride = updatedAvatar ?: shellState.value.avatarUrlOverride,
                        )
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "fetchConsumerProfileShellNamesIfNeeded")
            }
        }
    }

    /** Peer profile: fetches the peer's name and avatar once per user id. */
    fun fetchPeerConsumerShellIfNeeded() {
        if (!isPeerFromDiscoverFollowedBy()) return
        val uid = peerPublisherForSurface?.profile?.id?.takeIf { it.isNotBlank() } ?: return
        if (uid == peerShellAppliedForUserId) return
        CoroutineScope.ioScope.launch {
            try {
                val u = repo.getUserByUuid(uid).await()
                val updatedName = u.name
                val displayName = u.displayName ?: u.name
                val updatedAvatar = u.influencerData?.consultantImage?.takeIf { it.isNotBlank() }
                    ?: u.avatarUrl
                withContext(Dispatchers.Main) {
                    // Surface kind is fixed at construction, so this recheck only repeats the
                    // guard above.
                    if (!isPeerFromDiscoverFollowedBy()) return@withContext
                    peerShellAppliedForUserId = uid
                    // Names are applied only when both are known; the applied id is still recorded
                    // so a user without a name is not refetched.
                    if (updatedName != null && displayName != null) {
                        val current = shellState.value
                        shellState.value = current.copy(
                            profileHandleTitle = updatedName,
                            displayNameOverride = displayName,
                            avatarUrlOverride = updatedAvatar ?: current.avatarUrlOverride
                        )
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "fetchPeerConsumerShellIfNeeded")
            }
        }
    }

    /**
     * Reflects the logged-in user's avatar and share URL back into the shell.
     *
     * Only mutates `shellState` for the self-profile surface. Calling this on a peer surface
     * would clobber the fetched peer's data with the *logged-in* user's identity.
     *
     * An existing avatar override wins over the user's `consultantImage`; the share URL is
     * derived from `userId` when there is one.
     */
    fun refreshShellFromUser() {
        if (isPeerFromDiscoverFollowedBy()) return
        val user = User.currentUser ?: return
        val updatedAvatar = user.influencerData?.consultantImage?.takeIf { it.isNotBlank() }
        val uid = user.userId?.takeIf { it.isNotBlank() }
        val cur = shellState.value
        // An avatar already set, for example by a profile edit, is not replaced by the user's
        // consultant image.
        shellState.value = cur.copy(
            avatarUrlOverride = cur.avatarUrlOverride ?: updatedAvatar,
            shareUrlOverride = uid?.let { consumerProfileInviteShareUrl(it) }
                ?: cur.shareUrlOverride,
        )
    }

    /**
     * Updates the shell after the user saves the in-app profile edit form, so changes appear
     * on the profile header without waiting for a refetch.
     */
    fun refreshConsumerShellAfterProfileEdit(
        updatedDisplayName: String? = null,
        updatedName: String? = null,
        updatedAvatarUrl: String? = null,
    ) {
        if (isPeerFromDiscoverFollowedBy()) return
        val userId = User.currentUser?.userId?.takeIf { it.isNotBlank() }

        // Copy so the share URL override is kept
        val current = shellState.value
        shellState.value = current.copy(
            profileHandleTitle = updatedName ?: current.profileHandleTitle,
            displayNameOverride = updatedDisplayName ?: current.displayNameOverride,
            avatarUrlOverride = updatedAvatarUrl ?: current.avatarUrlOverride
        )

        if (userId != null) {
            // Marks names as applied for this user so a following tab show does not overwrite the
            // just-saved edit with a refetch.
            consumerProfileShellNamesAppliedForUserId = userId
        }
        refreshShellFromUser()
    }

    private fun observeFollowChanges() {
        owner.lifecycleScope.launch(Dispatchers.IO) {
            FollowingListFlow.followChangeEvents.collect { (profileId, changeType, changeFollowerType) ->
                // A change without a type comes from a plain follow or unfollow, which default to
                // a creator.
                val followerType = changeFollowerType ?: FollowingFollowerType.CREATOR
                // While full-bleed video is showing, keep only the latest change per target until it closes.
                if (FullBleedVideoPresence.isActive.value) {
                    synchronized(deferredFollowChangesLock) {
                        // The map is touched from both the follow collector and the full-bleed
                        // collector, hence the shared lock.
                        deferredFollowChangesByKey[followerType to profileId] = DeferredFollowChange(
                            followerType = followerType,
                            changeType = changeType,
                            profileId = profileId,
                        )
                    }
                    return@collect
                }
                handleFollowChange(followerType, changeType, profileId)
            }
        }
    }

    private fun observeFollowChangesFlushOnFullBleedClose() {
        owner.lifecycleScope.launch(Dispatchers.IO) {
            FullBleedVideoPresence.isActive.collect { active ->
                if (active) return@collect
                // Snapshot and clear under the lock so follow changes arriving during the flush
                // are kept for the next close instead of being lost or applied twice.
                val pending = synchronized(deferredFollowChangesLock) {
                    // Nothing was deferred while full-bleed video was showing, so there is nothing
                    // to replay.
                    if (deferredFollowChangesByKey.isEmpty()) return@collect
                    deferredFollowChangesByKey.values.toList().also {
                        deferredFollowChangesByKey.clear()
                    }
                }
                // Replayed in insertion order of the first change per target; a later change for
                // the same target replaced the earlier value in place without moving its position.
                launch {
                    for (row in pending) {
                        handleFollowChange(row.followerType, row.changeType, row.profileId)
                    }
                }
            }
        }
    }

    suspend fun handleFollowChange(
        followerType: FollowingFollowerType,
        changeType: FlowListChangeType,
        profileId: String,
    ) {
        when (followerType) {
            FollowingFollowerType.CREATOR -> handleCreatorChange(changeType, profileId)
            FollowingFollowerType.BRAND -> brandsTabState.handleBrandChange(changeType, profileId)
            else -> {}
        }
    }

    private fun handleCreatorChange(changeType: FlowListChangeType, profileId: String) {
        val state = creatorsState
        val followers = state.followers
        when (changeType) {
            FlowListChangeType.REMOVE -> {
                Timber.d("ConsumerProfileTabVM handleCreatorChange REMOVE id=%s", profileId)
                CoroutineScope.mainScope.launch {
                    removeCreatorFollower(followers, profileId)
                }
            }
            FlowListChangeType.ADD -> {
                try {
                    val publisher = resolveCreatorProfile(profileId)
                    if (publisher != null) {
                        Timber.d(
                            "ConsumerProfileTabVM handleCreatorChange ADD id=%s name=%s",
                            profileId, publisher.profile.displayName
                        )
                        CoroutineScope.mainScope.launch {
                            addCreatorFollower(followers, publisher, state)
                        }
                    } else {
                        Timber.w("ConsumerProfileTabVM handleCreatorChange ADD id=%s could not resolve", profileId)
                    }
                } catch (e: Exception) {
                    Timber.w(e, "ConsumerProfileTabVM handleCreatorChange ADD id=%s", profileId)
                }
            }
            else -> {}
        }
    }

    private fun resolveCreatorProfile(profileId: String): Publisher? {
        try {
             // Blocks the calling thread until the lookup finishes; this runs on the io collector
             // of follow changes, or on the io flush, so callers wait for the network
             // here.
             val result = publishersRepository.fetchPublishersByIdsRx(arrayOf(profileId)).blockingGet()
             val profiles = result.first.profiles
             return profiles?.firstOrNull()?.let { Publisher(it) }
        } catch (e: Exception) {
            Timber.w(e, "resolveCreatorProfile failed for id=%s", profileId)
            return null
        }
    }

    /**
     * Loads recently shopped products into [recentlyViewedProducts], keeping the current top row
     * and the wishes already known for each product.
     */
    fun fetchRecentlyViewed() {
        if (isPeerFromDiscoverFollowedBy()) return
        isRecentlyViewedLoading.value = true
        // Cleared before the fetch, so an event arriving during the fetch sets it again and forces
        // another refresh.
        recentlyViewedNeedsRefresh = false
        // Keeps the current top row so an optimistic prepend made before the fetch returns is not
        // wiped by the server list.
        val productsSnapshot = recentlyViewedProducts.firstOrNull()
        // Wishes are keyed by the normalized product id so a server row with a differently cased
        // or formatted id still picks up its known wish.
        val wishesSnapshot = recentlyViewedProducts.associate {
            normalizedSavedEntityKey(it.product.id) to it.product.wish
        }
        recentlyShoppedVM.fetchRecentlyShoppedProductsRx(owner) { result ->
            CoroutineScope.mainScope.launch {
                val merged = mergeServerWithOptimisticTop(result, productsSnapshot)
                merged.forEach { row ->
                    if (row.product.wish == null) {
                        // A server row keeps its own wish; the snapshot only fills one that is
                        // missing.
                        wishesSnapshot[normalizedSavedEntityKey(row.product.id)]?.let { row.product.wish = it }
                    }
                }
                recentlyViewedProducts.clear()
                recentlyViewedProducts.addAll(merged)
                recentlyViewedFetched = true
                isRecentlyViewedLoading.value = false
            }
        }
    }

    override fun onTabSelected() {
        if (isPeerFromDiscoverFollowedBy()) return
        refreshShellFromUser()
        fetchConsumerProfileShellNamesIfNeeded()
        fetchDiscoverCarouselIfNeeded()
        // The first show runs the full prefetch, which already includes recently viewed, so the
        // refresh check below is skipped that time.
        if (!prefetchRan) {
            prefetchRan = true
            runProfilePrefetch()
            return
        }
        if (recentlyViewedNeedsRefresh) {
            fetchRecentlyViewed()
        }
    }

    /** Loads the Discover carousel unless it is already loaded. */
    fun ensureDiscoverCarouselLoaded() {
        fetchDiscoverCarouselIfNeeded()
    }

    private fun fetchDiscoverCarouselIfNeeded() {
        if (isPeerFromDiscoverFollowedBy() || discoverCarouselLoaded) return
        // With no request available the carousel stays unloaded and is retried on the next call.
        val rx = publishersRepository.fetchRecommendedCreators() ?: return
        discoverDisposable.add(
            rx.subscribe(
                { creators ->
                    discoverCarouselLoaded = true
                    // The carousel and the follow sheet show at most the first 15 recommended
                    // creators.
                    val shown = creators.take(15)
                    discoverCarouselPublishers.clear()
                    discoverCarouselPublishers.addAll(shown)
                    discoverSheetCreatorsWithPosts.value = shown.map { CreatorWithPosts(it) }
                    CoroutineScope.ioScope.launch {
                        loadDiscoverCarousel(shown)
                    }
                },
                { Timber.e(it, "ConsumerProfileTabVM fetchRecommendedCreators") }
            )
        )
    }

    /** First Profile tab show: loads recently viewed, favorite products, creators and brands. */
    private fun runProfilePrefetch() {
        if (isPeerFromDiscoverFollowedBy()) return
        if (!recentlyViewedFetched) {
            fetchRecentlyViewed()
        }
        CoroutineScope.mainScope.launch {
            try {
                favoriteProductsState.requestDataRefresh()
            } catch (e: Exception) {
                Timber.e(e, "ConsumerProfileTabVM runProfilePrefetch favoriteProductsState.requestDataRefresh failed")
            }
            try {
                creatorsState.refreshData()
            } catch (e: Exception) {
                Timber.e(e, "ConsumerProfileTabVM runProfilePrefetch creatorsState.refreshData failed")
            }
            try {
                brandsTabState.ensureLoaded()
            } catch (e: Exception) {
                Timber.e(e, "ConsumerProfileTabVM runProfilePrefetch brandsTabState.ensureLoaded failed")
            }
        }
    }

    companion object {
        const val POSTS_PAGE = 0
        const val PRODUCTS_PAGE = 1
        const val CREATORS_PAGE = 2
        const val BRANDS_PAGE = 3
        /** Order: Recently Viewed (leftmost) → Saved → Lists. */
        const val PRODUCTS_SUBTAB_RECENTLY_VIEWED = 0
        const val PRODUCTS_SUBTAB_SAVED = 1
        const val PRODUCTS_SUBTAB_LISTS = 2

        /** Tracking identifier for this tab. */
        const val TRACKING_NAME = "you"

        /**
         * Inserts [item] at the front of the shopped feed without duplicating by [Product.id].
         * Hydration is handled separately in [applyOptimisticRecentlyShoppedPrepend].
         */
        @JvmStatic
        fun prependRecentlyShoppedDeduped(
            current: List<LtkWithProduct>,
            item: LtkWithProduct,
        ): List<LtkWithProduct> {
            // A blank id cannot be deduped against, so the item is prepended without removing
            // anything.
            val key = item.product.id.takeIf { it.isNotBlank() }
            val withoutDup = if (key != null) {
                // Ids are compared ignoring case, so "AbC" and "abc" count as the same product.
                current.filterNot { it.product.id.equals(key, ignoreCase = true) }
            } else {
                current
            }
            // Example: current [B, A, C] with item A gives [A, B, C].
            return buildList(withoutDup.size + 1) {
                add(item)
                addAll(withoutDup)
            }
        }

        /** Skip network hydration when details already exist or there is no v2 product id to load. */
        @JvmStatic
        internal fun shouldHydrateRecentlyShoppedItem(item: LtkWithProduct): Boolean {
            val product = item.product
            // Hydrate only when details are missing and a non-blank details id exists to load them
            // by.
            return product.productDetails == null &&
                !product.productDetailsId.isNullOrBlank()
        }

        /**
         * Merges a refreshed feed with an optimistic top row: a matching server row without a wish
         * takes the optimistic row's wish; if there is no match, the optimistic row is prepended.
         */
        @JvmStatic
        internal fun mergeServerWithOptimisticTop(
            server: List<LtkWithProduct>,
            optimisticTop: LtkWithProduct?,
        ): List<LtkWithProduct> {
            if (optimisticTop == null) return server
            val key = optimisticTop.product.id.takeIf { it.isNotBlank() } ?: return server
            // Example: server [X, A] with optimistic A keeps [X, A] and copies A's wish if the
            // server row has none; server [X, Y] gives [A, X, Y].
            if (server.any { it.product.id.equals(key, ignoreCase = true) }) {
                return server.map { row ->
                    if (row.product.id.equals(key, ignoreCase = true) &&
                        row.product.wish == null && optimisticTop.product.wish != null
                    ) {
                        row.product.wish = optimisticTop.product.wish
                    }
                    row
                }
            }
            return prependRecentlyShoppedDeduped(server, optimisticTop)
        }
    }

    /** Clears the self-profile state; does nothing on the peer surface. */
    override fun reset() {
        if (isPeerFromDiscoverFollowedBy()) return
        prefetchRan = false
        discoverCarouselLoaded = false
        consumerProfileShellNamesAppliedForUserId = null
        peerShellAppliedForUserId = null
        // clear() disposes pending carousel requests but keeps the container usable for later
        // fetches.
        discoverDisposable.clear()
        discoverCarouselPublishers.clear()
        discoverSheetCreatorsWithPosts.value = emptyList()
        discoverSheetFollowingAvatarUrls.value = emptyList()
        showDiscoverMoreSheet.value = false
        shellState.value = ConsumerProfileShellState()
        isInitialProfileRevealComplete.value = false
        brandsSearchQuery.value = TextFieldValue("")
        creatorsLocalSearchText.value = TextFieldValue("")
        productsSubTabIndex.intValue = PRODUCTS_SUBTAB_RECENTLY_VIEWED
        recentlyViewedProducts.clear()
        isRecentlyViewedLoading.value = false
        recentlyViewedFetched = false
        recentlyViewedNeedsRefresh = false
        brandsTabState.reset()
        if (_listsState.isInitialized()) listsState.refresh()
        profileLazyScrollToTopGeneration.value = 0
        profileSegmentPage.intValue = POSTS_PAGE
        showDiscoverCarouselSection.value = true
        // Fresh instances are built for the self profile only, with no peer user id, and always
        // refresh.
        favoritePostsState = FavoritePostsVM(owner).apply { refreshData = true }
        favoriteProductsState = FavoriteProductsVM(owner).apply { refreshData = true }
        creatorsState = CreatorsScreenVM().apply {
            useIosProfileFollowersListLayout.value = true
            isCreatorsListTopBarDisabled.value = true
        }
    }

    /**
     * Bumps [profileLazyScrollToTopGeneration], which the screen observes to scroll the profile
     * list back to the top, then runs [runWhenDone].
     */
    override fun scrollToTop(runWhenDone: () -> Unit) {
        // Incrementing rather than setting a flag makes each call a new value, so repeated taps
        // each trigger a scroll.
        profileLazyScrollToTopGeneration.value++
        runWhenDone()
    }

    /**
     * Matches the four segment pages POSTS_PAGE through BRANDS_PAGE.
     */
    fun profilePageCount(): Int = 4
}
