package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.postcard.classifyKtorStorytelling
import com.cyrorio.liketoknowit.compose.postcard.classifyLegacyStorytelling
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent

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
    // A post V3 with one or zero consumable items does not decide the answer; the legacy LTK check
    // below still runs and can return true.
    event.sourcePostV3?.let { p ->
        val n = classifyKtorStorytelling(
            p.mediaObjects,
            p.mediaObjectIds,
            p.coverPhotoIds,
            p.coverPhotos,
            gridSendsVideo = false,
        ).consumableMediaCount
        if (n > 1) return true
    }
    // Reached when there is no post V3 or it has at most one consumable item, so a two-item legacy
    // LTK still counts as storytelling.
    val ltk = event.ltkWithPublisher
    return classifyLegacyStorytelling(
        ltk.mediaObjects,
        ltk.ltk.mediaObjectIds,
        ltk.ltk.coverPhotoIds,
        videoSendsMediaAsVideo = false,
    )
        .consumableMediaCount > 1
}

/**
 * Creator Shop stories: only post V3 entries with cover photos (ids or photos) that have more than one
 * consumable media item.
 */
internal fun isCreatorShopStorytellingPostForRouting(event: LtkSelectedEvent): Boolean {
    val p = event.sourcePostV3 ?: return false
    // A null id list counts as empty; either non-empty ids or non-empty photos is enough.
    val hasTech = p.coverPhotoIds?.isNotEmpty() == true || p.coverPhotos.isNotEmpty()
    if (!hasTech) return false
    val n = classifyKtorStorytelling(
        p.mediaObjects,
        p.mediaObjectIds,
        p.coverPhotoIds,
        p.coverPhotos,
        gridSendsVideo = false,
    ).consumableMediaCount
    // Strictly more than one: a post with exactly one consumable item is not routed as a story.
    return n > 1
}
