/*
 * Routes a tapped LTK either to the vertical video feed or to the legacy single-post viewer.
 * onLtkSelected checks connectivity and then decides whether a single viewer is forced: on the
 * consumer profile tab, for storytelling posts, for global search, when the video feed flag is
 * off, or when the video media id is missing. On the video path it builds a one-item feed from the
 * selected post and posts a SwipeableVideoFeedVM on MainBus. A background coroutine then fetches
 * that tab's video posts through fetchVvfResponse, turns them into feeds with buildAdditionalFeeds
 * and appends them to the same AllCreatorsVideosFlow the posted view model already holds.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.dynamiclandingpage.viewmodels.DynamicLandingPageVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey.Companion.getVideoContentOrNull
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.video.SvfFeedType
import com.cyrorio.liketoknowit.compose.video.viewmodels.SwipeableVideoFeedVM
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.GetProductsCallback
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.ltkviewer.compose.LtkViewerComposeFragment
import com.cyrorio.liketoknowit.ltkviewer.compose.PendingViewerPostV3
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.video.debug.ForwardLegTrace
import com.cyrorio.liketoknowit.watch.WatchFeedQuery
import common.extensions.KotlinExtensions.nullIfBlank
import common.models.ResponseCode
import common.models.ResponseDataObject
import common.models.ResponseDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import models.ActivitiesResponse
import models.MediaObject
import models.Meta
import models.PostV3
import models.dailydrops.DailyDrop
import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.followinglistflow.FollowingListFlow
import models.flows.video.flows.AllCreatorsVideosFlow
import models.flows.video.flows.SingleCreatorVideosFlow
import models.flows.video.viewmodels.CreatorVideoVM
import org.koin.java.KoinJavaComponent
import com.cyrorio.liketoknowit.compose.postcard.classifyKtorStorytelling
import com.cyrorio.liketoknowit.compose.postcard.classifyLegacyStorytelling

object OnLtkSelected {
    /**
     * Resolved through Koin on first access; only fetchVvfResponse uses it.
     */
    private val ltksRepository: LtksRepository by KoinJavaComponent.inject(LtksRepository::class.java)

    fun IHomeActivity.onLtkSelected(event: LtkSelectedEvent) {
        // When offline, nothing is routed and neither viewer opens.
        if (!NetworkUtilities.isOnlineOrToast()) return
        val ltkWithPublisher = event.ltkWithPublisher

        val appTabSelected = TabScreen.appTabSelected
        val shouldForceSingleViewerForConsumerProfile =
            shouldForceSingleViewerForConsumerProfile(appTabSelected, event.fromProfileTabDiscoverRecommendedCreators)
        if (shouldForceSingleViewerForConsumerProfile) {
            // Mutating the event here is what sends it down the legacy path at the flag check
            // below.
            event.alwaysShowSingleLtk = true
        }
        // Resets the video content at the top of the backstack only when the single viewer is
        // forced or the tap came from the creator shop; the safe call skips this when that screen
        // holds no video content.
        if (shouldForceSingleViewerForConsumerProfile || event.fromCreatorShop) getVideoContentOrNull(Backstack.screenAtTos)?.reset()
        // Creator shop entries use the stricter check, which also requires cover photos on the
        // post V3.
        val isStorytellingPostForRouting = if (event.fromCreatorShop) isCreatorShopStorytellingPostForRouting(event) else isStorytellingPostForRouting(event)
        // Storytelling posts force the single viewer, except when tapped from the discover
        // creators carousel.
        if (!event.fromDiscoverCreatorsCarousel && isStorytellingPostForRouting) event.alwaysShowSingleLtk = true
        // The legacy viewer wins if the flag is off, the tap came from global search, or any
        // earlier step forced a single viewer.
        if (!IsFeatureFlag.showVerticalVideoFeed() || event.fromGlobalSearch || event.alwaysShowSingleLtk)
            return legacyLtkSelected(event)

        // A null or blank video media id also falls back to the legacy viewer.
        val videoMediaId = ltkWithPublisher.ltk.videoMediaId?.nullIfBlank()
            ?: return legacyLtkSelected(event)
        ltkSelectedVerticalVideoFeed(event, ltkWithPublisher, videoMediaId)
    }

    /**
     * Opens the vertical video feed: posts the SwipeableVideoFeedVM on the main bus right away,
     * then fetches the tab's video posts in the background to append additional feeds.
     */
    private fun ltkSelectedVerticalVideoFeed(
        event: LtkSelectedEvent,
        ltkWithPublisher: LtkWithPublisher,
        videoMediaId: String,
    ) {
        if (videoMediaId.isBlank()) return legacyLtkSelected(event)
        val appTabSelected = TabScreen.appTabSelected

        // The first matching branch wins, so creator shop and dynamic notification outrank the
        // tab. For example, on the Discover tab with both hashtag and carousel flags set, the name
        // is "discover-feed-hashtag".
        val selectedFeedName = when {
            event.fromCreatorShop -> "creator-ltk-feed"
            event.fromDynamicNotification -> "dynamic-notification"
            appTabSelected == TabScreen.Feed -> "home-followed-creators-feed"
            appTabSelected == TabScreen.Discover -> when {
                event.fromDiscoverHashtag -> "discover-feed-hashtag"
                event.fromDiscoverCreatorsCarousel -> "discover-creators-carousel"
                else -> "discover-feed"
            }
            appTabSelected == TabScreen.Watch -> "watch-tab"
            appTabSelected == TabScreen.ConsumerProfile && event.fromProfileTabDiscoverRecommendedCreators ->
                "discover-feed"
            else -> "unknown"
        }

        // Mirrors the feed-name branches in the same order, but with coarser values: every
        // Discover case maps to "discover".
        val selectedOpenDetailSource = when {
            event.fromCreatorShop -> "publisher"
            event.fromDynamicNotification -> "deeplink"
            appTabSelected == TabScreen.Feed -> "home-feed"
            appTabSelected == TabScreen.Discover -> "discover"
            appTabSelected == TabScreen.Watch -> "watch-tab"
            appTabSelected == TabScreen.ConsumerProfile && event.fromProfileTabDiscoverRecommendedCreators ->
                "discover"
            else -> "unknown"
        }

        // Trace key: the post's video CDN url, or the media id when there is none.
        val forwardTapTraceKey = event.sourcePostV3?.mediaObjects?.firstOrNull { it.type == "video" }?.mediaCdnUrl
            ?.takeIf { it.isNotBlank() }
            ?: "media-id:$videoMediaId"

        // Tracing starts before the feed is built, so it also covers the legacy fallback at the
        // next step.
        ForwardLegTrace.begin(
            selectedFeedName,
            forwardTapTraceKey,
        )

        val updatedFeed = AllCreatorsVideosFlow()
        // Prefers the post V3, then the legacy LTK. If neither can produce a page (no video media
        // or no profile), the legacy viewer is used instead.
        val selectedVideoFeed = event.sourcePostV3?.let { buildSelectedVideoFeedFromPost(it) }
            ?: buildSelectedVideoFeed(ltkWithPublisher)
            ?: return legacyLtkSelected(event)
        // The feed starts with only the selected video; other creators are appended later by the
        // background job.
        updatedFeed.updateCreators(mutableListOf<SingleCreatorVideosFlow>(selectedVideoFeed), false)

        val vm = SwipeableVideoFeedVM(
            updatedFeed,
            SvfFeedType.VVF,
            selectedFeedName,
            "",
            selectedOpenDetailSource,
        )

        // A hashtag entry takes precedence, so a creator shop entry that also carries the hashtag
        // flag gets no profileId.
        if (event.fromDiscoverHashtag) {
            vm.hashtag = event.selectedHashtag.orEmpty()
        } else if (event.fromCreatorShop) {
            vm.profileId = event.ltkWithPublisher.ltk.publisherId ?: ""
        }
        vm.highlightedProductId = event.product?.id ?: ""
        // The view model is posted before any network fetch, so the feed opens at once. If
        // homeActivity is null, nothing is posted and the fetch below does not run either.
        RsApplication.appBase.homeActivity?.lifecycleScope?.launch(Dispatchers.Main) {
            MainBus.sBus.post(vm)
        }

        // Uses the tab captured at tap time, not the tab selected when the request finishes.
        RsApplication.appBase.homeActivity?.lifecycleScope?.launch(Dispatchers.IO) {
            val selectedLtkId = ltkWithPublisher.ltk.id
            val vvfResponse = fetchVvfResponse(event, appTabSelected)
                ?: return@launch
            // The selected LTK is excluded here, so it does not appear twice.
            val additionalFeeds = buildAdditionalFeeds(vvfResponse, selectedLtkId)
            if (additionalFeeds.isNotEmpty()) {
                updatedFeed.appendNewVideoFeeds(additionalFeeds)
            }
            // The cursor becomes empty when the response has no meta or no next value.
            vm.nextCursor = vvfResponse.data?.meta?.next ?: ""
            launch(Dispatchers.IO) {
                // Fetches follower data for every creator now in the feed, including the selected
                // one.
                FollowingListFlow.fetchFollowers(updatedFeed.creators.value.map { it.profileId })
            }
        }
    }

    /**
     * Returns null when the post has no video media or no profile, which makes the caller fall
     * back.
     */
    private fun buildSelectedVideoFeedFromPost(postV3: PostV3): SingleCreatorDailyDropsFlow? {
        val firstVideoMedia = postV3.mediaObjects.firstOrNull { it.type == "video" } ?: return null
        val selectedProfile = postV3.profile ?: return null
        return SingleCreatorDailyDropsFlow(DailyDrop(selectedProfile.id, 1, "")).apply {
            videos.value.add(
                CreatorVideoVM(
                    postV3,
                    selectedProfile,
                    firstVideoMedia,
                )
            )
        }
    }

    /**
     * Builds the selected video page directly from the LtkWithPublisher.
     */
    private fun buildSelectedVideoFeed(ltkWithPublisher: LtkWithPublisher): SingleCreatorDailyDropsFlow? {
        // Converts each legacy media object using the LTK's hero image width and height.
        val mediaObjects = mutableListOf<MediaObject>()
        ltkWithPublisher.mediaObjects?.forEach {
            mediaObjects.add(it.toKtor(ltkWithPublisher.ltk.heroImageWidth, ltkWithPublisher.ltk.heroImageHeight))
        }
        if (mediaObjects.isEmpty()) return null
        // No publisher profile means no page.
        val legacyProfile = ltkWithPublisher.publisher?.profile ?: return null
        val selectedProfile = legacyProfile.toNewProfile()
        // mediaObjectIds holds a single entry, which is null when the video media id is blank. The
        // product count comes from the loaded products list, not from productIds.
        val post = PostV3(
            id = ltkWithPublisher.ltk.id,
            caption = ltkWithPublisher.ltk.caption,
            mediaObjectIds = mutableListOf(ltkWithPublisher.ltk.videoMediaId?.nullIfBlank()),
            postProductIds = ltkWithPublisher.ltk.productIds?.toMutableList(),
            postProductCount = ltkWithPublisher.ltk.products.size,
            profileId = ltkWithPublisher.ltk.publisherId,
            publishedAt = ltkWithPublisher.ltk.datePublished,
            shareUrl = ltkWithPublisher.ltk.shareUrl,
            title = ltkWithPublisher.ltk.title,
            heroImage = ltkWithPublisher.ltk.heroImage,
            hash = ltkWithPublisher.ltk.hash,
        )
        return SingleCreatorDailyDropsFlow(DailyDrop(legacyProfile.id, 1, "")).apply {
            // The video media is the converted object whose id equals the video media id; it is
            // null when none matches.
            videos.value.add(
                CreatorVideoVM(
                    post,
                    selectedProfile,
                    mediaObjects.firstOrNull { it.id == ltkWithPublisher.ltk.videoMediaId?.nullIfBlank() },
                )
            )
        }
    }

    /**
     * A null result means no extra feeds, and the background job in ltkSelectedVerticalVideoFeed
     * stops there.
     */
    suspend fun fetchVvfResponse(
        event: LtkSelectedEvent,
        datasource: TabScreen,
    ): ResponseDataObject<ActivitiesResponse?>? {
        if (event.fromCreatorShop) {
            // The creator id is taken from the publisher profile first, then from the LTK's
            // publisherId, then the empty string.
            val creatorId = event.ltkWithPublisher.publisher?.profile?.id ?: event.ltkWithPublisher.ltk.publisherId ?: ""
            return ltksRepository.getVideoPostsForProfileInChronologicalOrder(creatorId)
        }
        if (event.fromDynamicNotification) {
            // Wraps the landing page result in a synthetic Ok/200 response with a default Meta. If
            // fetchPosts returns null, this function returns null without trying the tab branches.
            return DynamicLandingPageVM.fetchPosts(event.notificationPageQuery.orEmpty())?.let { resp ->
                ResponseDataObject(
                    ResponseCode.Ok,
                    ResponseDataSource.api,
                    ActivitiesResponse(
                        posts = resp.posts,
                        mediaObjects = resp.mediaObjects,
                        products = resp.products?.map { p -> models.Product.fromProductV3(p) },
                        profiles = resp.profiles,
                        meta = Meta(),
                    ),
                    statusCode = 200,
                )
            }
        }
        return when {
            // A BrandPosts screen at the top of the backstack uses the home feed, whatever the
            // tab.
            datasource == TabScreen.Feed || Backstack.screenAtTos is Screen.BrandPosts ->
                ltksRepository.getVideoPostsForHomeFeedInChronologicalOrder()
            datasource == TabScreen.Discover -> when {
                event.fromDiscoverHashtag ->
                    ltksRepository.getVideoPostsForDiscoverHashTagInChronologicalOrder(event.selectedHashtag.orEmpty())
                else ->
                    ltksRepository.getVideoPostsForDiscoverMainFeedInChronologicalOrder()
            }
            datasource == TabScreen.Watch -> {
                // A fixed query: all interests and geographies, no location, no seen posts, limit
                // 6.
                val watchFeedQuery = WatchFeedQuery(interest = "all", geo = "all", latitude = null, longitude = null, seenPostIds = arrayListOf(), limit = 6)
                ltksRepository.getWatchTabPostsInChronologicalOrder(watchFeedQuery)
            }
            // Matches the "discover-feed" name chosen for this case in
            // ltkSelectedVerticalVideoFeed.
            datasource == TabScreen.ConsumerProfile && event.fromProfileTabDiscoverRecommendedCreators ->
                ltksRepository.getVideoPostsForDiscoverMainFeedInChronologicalOrder()
            else -> null
        }
    }

    fun buildAdditionalFeeds(
        vvfResponse: ResponseDataObject<ActivitiesResponse?>,
        selectedLtkId: String,
    ): List<SingleCreatorDailyDropsFlow> {
        // A response with no data yields no feeds.
        val data = vvfResponse.data ?: return emptyList()
        val profiles = data.profiles
        // Maps media id to type. With associate, a duplicate id keeps the last type seen.
        val mediaObjectTypeById =
            data.mediaObjects
                ?.associate { mediaObject -> mediaObject.id to mediaObject.type }
                ?: emptyMap()

        // Keeps only posts with at least one media id whose type is "video"; posts with null
        // mediaObjectIds are dropped. For example, given the selected post A, a video post B with
        // a known profile and an image-only post C, only B becomes a feed.
        return data.posts
            ?.filter { post ->
                post.mediaObjectIds?.any { mediaObjectTypeById[it] == "video" } == true
            }
            ?.mapNotNull { post ->
                if (post.id == selectedLtkId || profiles == null) {
                    // The selected post is skipped, and so is every post when the response has no
                    // profiles.
                    null
                } else {
                    // Posts whose profile is not in the response are dropped.
                    val profile = profiles.firstOrNull { p -> p.id == post.profileId } ?: return@mapNotNull null
                    // The filter above guarantees mediaObjectIds is non-empty, so get(0) cannot
                    // throw; the media is null when no object has that first id.
                    val firstVideoMedia = data.mediaObjects
                        ?.firstOrNull { m -> m.id == post.mediaObjectIds?.get(0) }
                    SingleCreatorDailyDropsFlow(DailyDrop(post.profileId, 1, "")).apply {
                        updateVideos(mutableListOf(CreatorVideoVM(post, profile, firstVideoMedia)))
                    }
                }
            }
            ?: emptyList()
    }

    private fun legacyLtkSelected(event: LtkSelectedEvent) {
        // With the async flag the viewer opens at once. Otherwise it opens after getProducts
        // completes, on success and on failure alike.
        if (IsFeatureFlag.videoStartupLegacyViewerAsync()) showLtkViewerFragment(event)
        else RsApplication.appBase.homeActivityLet { home ->
            home.lifecycleScope.launch {
                event.ltkWithPublisher.getProducts(
                    owner = home,
                    saleBanner = null,
                    callback = object : GetProductsCallback {
                        override fun onSuccess() {
                            showLtkViewerFragment(event)
                        }

                        override fun onFailure() {
                            showLtkViewerFragment(event)
                        }
                    }
                )
            }
        }
    }

    fun showLtkViewerFragment(event: LtkSelectedEvent) {
        // The product id and retailer name default to empty strings when the event has no product.
        val bundle = bundleOf(
            "LTK" to event.ltkWithPublisher,
            "ARG_HIGHLIGHTED_PRODUCT_ID" to (event.product?.id ?: ""),
            "ARG_TAG_SUFFIX" to event.tagSuffix,
            "FROM_PRODUCT_PIVOT" to event.fromProductPivot,
            "ARG_HIGHLIGHTED_PRODUCT_RETAILER_NAME" to (event.product?.retailerDisplayName ?: ""),
            "ARG_SOURCE_INDEX" to event.sourceIndex
        )
        // The pending post is stored under the LTK id before the fragment is shown; it is stored
        // even when sourcePostV3 is null.
        PendingViewerPostV3.set(ltkId = event.ltkWithPublisher.ltk.id, post = event.sourcePostV3)
        com.cyrorio.liketoknowit.app.KotlinExtensions.showComposableFragment(LtkViewerComposeFragment::class.java, bundle)
    }
}

/**
 * On the consumer profile tab a single viewer is forced, unless the entry came from the
 * discover-recommended creators of the profile tab.
 */
internal fun shouldForceSingleViewerForConsumerProfile(
    selectedTab: TabScreen,
    fromProfileTabDiscoverRecommendedCreators: Boolean,
): Boolean =
    selectedTab == TabScreen.ConsumerProfile && !fromProfileTabDiscoverRecommendedCreators

/** A post counts as storytelling when it has more than one consumable media item (post V3 first, then legacy LTK). */
internal fun isStorytellingPostForRouting(event: LtkSelectedEvent): Boolean {
    // The post V3 count is checked first. A count of 1 or less falls through to the legacy count,
    // so a V3 count of 1 with a legacy count of 3 still returns true.
    event.sourcePostV3?.let { p ->
        val n = classifyKtorStorytelling(
            p.mediaObjects,
            p.mediaObjectIds?.filterNotNull(),
            p.coverPhotoIds?.filterNotNull(),
            p.coverPhotos,
            allowMediaObjectsFallback = false,
        ).consumableMediaCount
        if (n > 1) return true
    }
    val ltk = event.ltkWithPublisher
    return classifyLegacyStorytelling(
        ltk.mediaObjects,
        ltk.ltk.mediaObjectIds,
        ltk.ltk.coverPhotoIds,
        allowMediaObjectsFallback = false,
    )
        .consumableMediaCount > 1
}

/**
 * Creator Shop stories: only post V3 entries with cover photos (ids or photos) that have more than one
 * consumable media item.
 */
internal fun isCreatorShopStorytellingPostForRouting(event: LtkSelectedEvent): Boolean {
    val p = event.sourcePostV3 ?: return false
    // Without cover photo ids or cover photos, the post is never treated as a story, whatever its
    // media count.
    val hasTech = p.coverPhotoIds?.isNotEmpty() == true || p.coverPhotos.isNotEmpty()
    if (!hasTech) return false
    val n = classifyKtorStorytelling(
        p.mediaObjects,
        p.mediaObjectIds?.filterNotNull(),
        p.coverPhotoIds?.filterNotNull(),
        p.coverPhotos,
        allowMediaObjectsFallback = false,
    ).consumableMediaCount
    // Requires at least two consumable media items; unlike isStorytellingPostForRouting, there is
    // no legacy fallback.
    return n > 1
}
