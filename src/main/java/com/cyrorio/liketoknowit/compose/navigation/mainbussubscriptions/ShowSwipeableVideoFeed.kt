/*
 * Starts the full-screen swipeable video feed from a SwipeableVideoFeedVM and manages its preload
 * cache and initial player over the screen's lifecycle. The extension entry point calls
 * startFullBleedVideoExperience, which begins the memory guard and trace, starts a background
 * preload under a fresh random key, prefetches the poster, builds a SwipeVideoFeedViewModel
 * holding that key, pre-warms a player now or after a delay, and then pushes a FullScreenVideo
 * screen onto the Backstack. Because the preloader and the view model share the key, the preload,
 * later lookups and cache removal all use the same entry. onFullScreenPositionChange returns the
 * callback that preloads again on re-entry, drops the cache entry and disposes the view model on
 * removal, and tears down the nav key when hidden.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.app.memory.VideoTransitionMemoryGuard
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.backstacks.manager.PositionChange
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.video.viewmodels.SwipeableVideoFeedVM
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtkWithPublisher
import com.cyrorio.liketoknowit.video.ActiveInlinePlayerRegistry
import com.cyrorio.liketoknowit.video.SwipableVideoAppEventManager
import com.cyrorio.liketoknowit.video.core.SwipeVideoFeedPreloader
import com.cyrorio.liketoknowit.video.debug.ForwardLegTrace
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import models.flows.video.flows.SingleCreatorVideosFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.UUID

object ShowSwipeableVideoFeed : KoinComponent{

    /**
     * Injected lazily through Koin and used by both the launch path and
     * restartFullBleedVideoExperience.
     */
    private val swipeVideoFeedPreloader : SwipeVideoFeedPreloader by inject()
    /**
     * How long scheduleInlineHandoffFallbackPrewarm waits before checking whether a player already
     * exists for the launch video.
     */
    private const val INLINE_HANDOFF_FALLBACK_PREWARM_DELAY_MS = 200L
    //extension on IHomeActivity
    fun IHomeActivity.showSwipeableVideoFeed(state: SwipeableVideoFeedVM){
        // The feed is started before the session event is sent, and it uses the application's home
        // activity rather than the receiver.
        ShowSwipeableVideoFeed.startFullBleedVideoExperience(state)
        SwipableVideoAppEventManager.sessionStarted(
            referrer = state.referrer,
            referringComponent = state.referringComponent,
        )
    }

    private fun startFullBleedVideoExperience(state: SwipeableVideoFeedVM) {
        // With no home activity, nothing runs: no memory guard, no preload and no navigation.
        val homeActivity = RsApplication.appBase.homeActivity ?: return

        VideoTransitionMemoryGuard.begin()

        //read the info needed.
        val launchIndex = state.videoAt.creatorIndex

        val referringComponent = state.referringComponent

        // getOrNull gives null for an index out of range, but a non-null element of another type
        // would make this cast throw.
        val creatorVideosFlow = state.flow.creators.value.getOrNull(launchIndex) as SingleCreatorVideosFlow?

        val launchUrl = creatorVideosFlow?.videos?.value?.firstOrNull()
            ?.mediaObject
            ?.mediaCdnUrl
            .orEmpty()
        // launchUrl falls back to an empty string when there is no first video or CDN URL.
        // shouldPreWarmInitialPlayer treats a blank URL as a reason to pre-warm at once.
        ForwardLegTrace.beginIfAbsent(surface = referringComponent, url = launchUrl)

        //read the info needed in the state.
        val nextCursor = state.nextCursor
        val hashTag = state.hashtag
        val profileId = state.profileId
        // Only a feed type named exactly "HVF" gives horizontal mode; every other name gives
        // vertical.
        val swipeMode = if (state.feedType.name == "HVF") "horizontal" else "vertical"
        // A fresh key is made for each launch. It is passed to the IO preload and to createState,
        // and the preload is not awaited, so createState may run before the preload finishes.
        val expectedDataKey = UUID.randomUUID().toString()
        // PRELOAD only

       homeActivity.lifecycleScope.launch(Dispatchers.IO) { swipeVideoFeedPreloader.preLoadData(
           key = expectedDataKey,
            allCreatorsVideosFlow = state.flow,
            swipeMode = swipeMode,
            launchPosition = launchIndex
        ) }

        // Starts loading the poster image before navigation, so it can already be loading while
        // the transition runs.
        prefetchTransitionPoster(state, launchIndex)

        // NAVIGATE AWAY..
        val swipeVideoFeedViewModel = createState(
            owner = homeActivity,
            dataKey = expectedDataKey,
            referringComponent = referringComponent,
            nextCursor = nextCursor,
            hashTag = hashTag,
            profileId = profileId,
            launchIndex = launchIndex,
            swipeableVideoFeedState = state
        )
        // The player is pre-warmed at once unless an eligible inline player is already ready;
        // otherwise only a delayed check is scheduled.
        if (shouldPreWarmInitialPlayer(state, swipeMode, launchUrl)) {
            preWarmInitialPlayer(swipeVideoFeedViewModel, state, launchIndex, swipeMode)
        } else {
            scheduleInlineHandoffFallbackPrewarm(
                svfViewModel = swipeVideoFeedViewModel,
                state = state,
                launchIndex = launchIndex,
                swipeMode = swipeMode,
            )
        }

        // DESTINATION
        val firstVideo = (state.flow.creators.value.getOrNull(launchIndex) as SingleCreatorVideosFlow?)
            ?.videos?.value?.firstOrNull()
        val firstPost = firstVideo?.post
        // firstLtk is null when the launch creator has no first video or that video has no post.
        val firstLtk = firstPost?.let { it.toLegacyLtkWithPublisher() }
        val firstLtkId = firstPost?.id?.takeIf { it.isNotBlank() }
        // Wraps the view model in Compose state, so the FullScreenVideo screen and the
        // position-change callback read the same instance.
        val fullscreenStartLtk = mutableStateOf(
            value = swipeVideoFeedViewModel
        )
        val fullScreenVideo = Screen.FullScreenVideo(
            state = fullscreenStartLtk,
            swipeMode = swipeMode,
            launchLtkWithPublisher = firstLtk,
            launchPosition = launchIndex,
        )
        // Navigation comes last, so the preload, the view model and the player setup are all
        // started before the screen is shown.
        Backstack.navigateTo(fullScreenVideo)
    }

    /**
     * Called when the screen becomes visible again. It returns early only if the view model has a
     * key and preloaded data exists for it. With no key, the check is skipped.
     */
    fun restartFullBleedVideoExperience(navKey: Screen.FullScreenVideo, swipeMode: String) {
        // if preload data exists, do nothing.
        navKey.state?.value?.expectedDataKey?.let { expectedDataKey ->
            if (navKey.state?.value?.getSvfStatePreloadedData(expectedDataKey) != null) {
                return
            }
        }

        // preload the state.
        common.CoroutineScope.ioScope.launch {
            // Nothing is preloaded if the state or its swipeableVideoFeedState is null. The
            // preload reuses the view model's key, or a new random one if it has none, and starts
            // again at the original creatorIndex.
            navKey.state?.value?.let { svfViewModel ->
                navKey.state?.value?.swipeableVideoFeedState?.let { swipeableVideoFeedState ->
                    swipeVideoFeedPreloader.preLoadData(
                        key = svfViewModel.expectedDataKey ?: UUID.randomUUID().toString(),
                        allCreatorsVideosFlow = swipeableVideoFeedState.flow,
                        swipeMode = swipeMode,
                        launchPosition = swipeableVideoFeedState.videoAt.creatorIndex
                    )
                }
            }
        }
    }

    private fun createState(
        owner: LifecycleOwner,
        dataKey: String,
        referringComponent : String,
        nextCursor : String,
        hashTag : String,
        profileId : String,
        launchIndex : Int,
        swipeableVideoFeedState: SwipeableVideoFeedVM
    ) : SwipeVideoFeedViewModel {
        val swipeVideoFeedViewModel = SwipeVideoFeedViewModel(owner).apply {
            this.referringComponent = referringComponent
            this.nextCursor = nextCursor
            this.hashTag = hashTag
            this.profileId = profileId
            this.launchIndex = launchIndex
            this.swipeableVideoFeedState = swipeableVideoFeedState
        }

       // The return value of this lookup is not used here.
       swipeVideoFeedViewModel.getSvfStatePreloadedData(dataKey)

       return swipeVideoFeedViewModel
    }

    /**
     * Vertical mode hands the controller only the first video's URL and sets creatorVideos only if
     * a player comes back. Horizontal mode passes every video that has a CDN URL, skipping those
     * without one. Returns with no effect when the launch creator is missing or has no usable URL.
     */
    internal fun preWarmInitialPlayer(
        svfViewModel: SwipeVideoFeedViewModel,
        state: SwipeableVideoFeedVM,
        launchIndex: Int,
        swipeMode: String,
    ) {
        val creatorVideosFlow = state.flow.creators.value.getOrNull(launchIndex)
            as SingleCreatorVideosFlow? ?: return
        val ctrl = svfViewModel.videoContent.screenController

        if (swipeMode == "vertical") {
            val url = creatorVideosFlow.videos.value.firstOrNull()?.mediaObject?.mediaCdnUrl
                ?: return
            ctrl.getPlayerForVerticalFeed(launchIndex, url)
                ?.creatorVideos = creatorVideosFlow.videos.value
        } else {
            val urls = creatorVideosFlow.videos.value.mapNotNull {
                it.mediaObject?.mediaCdnUrl
            }
            if (urls.isEmpty()) return
            // The horizontal call gets an empty callback, and its result is used without a null
            // check.
            ctrl.getPlayerForHorizontalFeed(launchIndex, urls, {}).creatorVideos = creatorVideosFlow.videos.value
        }
    }

    /**
     * Waits INLINE_HANDOFF_FALLBACK_PREWARM_DELAY_MS in the activity's lifecycle scope, then
     * pre-warms only if the controller still has no player for this index and URL. This covers the
     * case where the inline player expected to hand off never arrives.
     */
    private fun scheduleInlineHandoffFallbackPrewarm(
        svfViewModel: SwipeVideoFeedViewModel,
        state: SwipeableVideoFeedVM,
        launchIndex: Int,
        swipeMode: String,
    ) {
        val homeActivity = RsApplication.appBase.homeActivity ?: return
        val ctrl = svfViewModel.videoContent.screenController
        val launchUrl = launchUrlFor(state, launchIndex) ?: return
        homeActivity.lifecycleScope.launch {
            delay(INLINE_HANDOFF_FALLBACK_PREWARM_DELAY_MS)
            if (!ctrl.hasPlayerFor(launchIndex, launchUrl)) {
                preWarmInitialPlayer(
                    svfViewModel = svfViewModel,
                    state = state,
                    launchIndex = launchIndex,
                    swipeMode = swipeMode,
                )
            }
        }
    }

    /**
     * Pre-warms the initial player again when the pool holds no player for
     * [entryLaunchIndex] and its launch URL.
     */
    fun rewarmInitialPlayerIfNeeded(
        svfViewModel: SwipeVideoFeedViewModel,
        swipeMode: String,
        entryLaunchIndex: Int,
    ) {
        // Returns without doing anything when the view model has no feed state, when there is no
        // usable launch URL, or when a matching player already exists.
        val state = svfViewModel.swipeableVideoFeedState ?: return
        val ctrl = svfViewModel.videoContent.screenController
        val launchUrl = launchUrlFor(state, entryLaunchIndex) ?: return
        if (ctrl.hasPlayerFor(entryLaunchIndex, launchUrl)) return
        preWarmInitialPlayer(svfViewModel, state, entryLaunchIndex, swipeMode)
    }

    /**
     * Returns null for an index out of range, a missing first video, or a missing or blank URL.
     * For example, with two creators and index 5, getOrNull gives null.
     */
    private fun launchUrlFor(
        state: SwipeableVideoFeedVM,
        launchIndex: Int,
    ): String? {
        val creatorVideosFlow = state.flow.creators.value.getOrNull(launchIndex)
            as SingleCreatorVideosFlow? ?: return null
        return creatorVideosFlow.videos.value.firstOrNull()?.mediaObject?.mediaCdnUrl
            ?.takeIf(String::isNotBlank)
    }

    private fun prefetchTransitionPoster(
        state: SwipeableVideoFeedVM,
        launchIndex: Int,
    ) {
        val creatorVideosFlow = state.flow.creators.value.getOrNull(launchIndex)
            as SingleCreatorVideosFlow? ?: return
        val posterUrl = creatorVideosFlow.videos.value.firstOrNull()?.post?.heroImage
            ?.takeIf(String::isNotBlank)
            ?: return
        val homeActivity = RsApplication.appBase.homeActivity ?: return

        // The screen width in pixels is used to request a poster sized to the full-screen display.
        val screenWidth = homeActivity.resources.displayMetrics.widthPixels
        val sizedPosterUrl = NetworkImageHelper.getSizedImageUrl(
            url = posterUrl,
            width = screenWidth,
        )

        val imageLoader = Coil.imageLoader(homeActivity)
        val request = ImageRequest.Builder(homeActivity)
            .data(sizedPosterUrl)
            .build()
        // Enqueued without waiting, so the launch flow is not blocked by the download.
        imageLoader.enqueue(request)
    }

    /**
     * Returns false only when all of these hold: vertical mode, the inline-handoff flag is on, the
     * URL is not blank, the referrer is one of the two listed feeds, and the registry already has
     * a ready player for the URL. For example, vertical mode from "discover-feed" with a ready
     * player gives false.
     */
    private fun shouldPreWarmInitialPlayer(
        state: SwipeableVideoFeedVM,
        swipeMode: String,
        launchUrl: String,
    ): Boolean {
        if (swipeMode != "vertical") {
            return true
        }
        if (!IsFeatureFlag.videoStartupInlineHandoff()) {
            return true
        }
        if (launchUrl.isBlank()) {
            return true
        }
        val eligibleSource = when (state.referringComponent) {
            "home-followed-creators-feed", "discover-feed" -> true
            else -> false
        }
        if (!eligibleSource) {
            return true
        }
        return !ActiveInlinePlayerRegistry.hasReadyPlayer(launchUrl)
    }

    /**
     * Builds the callback that the backstack manager calls with each position change of the
     * full-screen screen.
     */
    fun onFullScreenPositionChange(state: MutableState<SwipeVideoFeedViewModel>?,
                                       swipeMode: String
    ) : (PositionChange, LtkNavKey?) -> Unit{

        return { direction, navKey ->
            when(direction){

                // Casts navKey to FullScreenVideo, so a null key or a key of another type would
                // throw here.
                PositionChange.VISIBLE_AGAIN -> {
                    // Re-entry: the screen became visible again.
                    if (state?.value != null) {
                        ShowSwipeableVideoFeed.restartFullBleedVideoExperience(
                            navKey as Screen.FullScreenVideo,
                            swipeMode,
                        )
                    }
                }

                // The preload cache entry is removed using the view model's key before the view
                // model is disposed, while that key is still readable.
                PositionChange.REMOVED -> {
                    if (state != null && state.value != null) {
                        state.value?.expectedDataKey?.let {
                            state.value?.swipeVideoFeedPreloader?.removeFromCache(it)
                        }
                    }
                    state?.value?.dispose()
                }
                // Hiding only tears down the nav key. Any other PositionChange value is ignored.
                PositionChange.HIDDEN -> {
                    navKey?.tearDownNavKey()
                }
                else -> {}
            }
        }
    }


}
