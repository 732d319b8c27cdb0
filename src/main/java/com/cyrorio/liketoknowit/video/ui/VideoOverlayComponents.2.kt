package com.cyrorio.liketoknowit.video.ui

import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.video.viewmodels.PostAuthorOverlayVM
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM
import com.cyrorio.liketoknowit.compose.video.viewmodels.VideoInteractionBarVM
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.PublisherViewerFragment
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.ShareTask
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtk
import common.extensions.KotlinExtensions
import models.ProductDetails
import models.flows.followinglistflow.FollowingListFlow
import models.flows.video.viewmodels.CreatorVideoVM

// ------------------------------------------------------------------------------------------------
// Helper methods
// ------------------------------------------------------------------------------------------------

fun getPostAuthorOverlayVM(
    currentItem: CreatorVideoVM,
    showFollowIcon: Boolean
): PostAuthorOverlayVM {

    // Each call builds a fresh LtkWithPublisher, and the click listener below keeps this instance,
    // so its followerFlow is the one read at tap time.
    val ltkWithPublisher = getLtkWithPublisherForCreatorVideo(currentItem)
    val creatorVideoProfileId = currentItem.profile.id
    // The followerFlow is pointed at the video's profile id only when one exists. A null id leaves
    // it unchanged.
    if (creatorVideoProfileId != null) {
        ltkWithPublisher.publisher?.profile?.followerFlow?.updateProfileId(creatorVideoProfileId)
    }

    return PostAuthorOverlayVM(
        profilePic = currentItem.profile.avatarUrl ?: "",
        isProfileFollowed = ltkWithPublisher.publisher?.profile?.followerFlow?.isFollowing?.value ?: false,
        userName = currentItem.profile.id ?: "",
        profileName = currentItem.profile.displayName ?: "",
        title = currentItem.post.publishedAt.toString(),
        showFollowIcon = showFollowIcon,
        isProfileVerified = (currentItem.profile.isVerified == true),
        locationTag = currentItem.post.location,
        profileClickListener = {
            ltkWithPublisher.publisher?.let { publisher ->
                val followingStateAtTap = ltkWithPublisher.publisher?.profile?.followerFlow?.isFollowing?.value ?: false
                // Following state is read at tap time. A followed creator opens their profile;
                // otherwise the tap follows instead of navigating.
                if (followingStateAtTap) {
                    MainBus.sBus.post(
                        PublisherSelectedEvent(
                            publisher,
                            "svf",
                            null,
                            null,
                            PublisherViewerFragment.ViewMode.CONSUMER,
                            null,
                            null,
                            false
                        )
                    )
                } else {
                    FollowingListFlow.follow(publisher.profile.id)
                }
            }
        }
    )
}

fun getInteractionBarVM(
    currentItem: CreatorVideoVM,
    moreOptionBottomSheetVM: SoundBottomSheetVM,
    showAvatarAndFollowOption: Boolean = true,
    watchRailEnhanced: Boolean = false,
    onShowCommentSheet: () -> Unit = {}
): VideoInteractionBarVM {

    val ltkWithPublisher = getLtkWithPublisherForCreatorVideo(currentItem)
    // Captured once. onProfileClick branches on this value, not the live state, so a follow made
    // after the VM is built still takes the follow path until the VM is rebuilt.
    val followingAtStart = ltkWithPublisher.publisher?.profile?.followerFlow?.isFollowing?.value ?: false
    val creatorVideoProfileId = currentItem.profile.id
    if (creatorVideoProfileId != null) {
        ltkWithPublisher.publisher?.profile?.followerFlow?.updateProfileId(creatorVideoProfileId)
    }
    val vm = VideoInteractionBarVM(
        profilePic = currentItem.profile.avatarUrl ?: "",
        isUserProfileFollowed = followingAtStart,
        profileId = creatorVideoProfileId ?: "",
        postId = currentItem.post.id,
        onProfileClick = {
            ltkWithPublisher.publisher?.let { publisher ->
                if (followingAtStart) {
                    MainBus.sBus.post(
                        PublisherSelectedEvent(
                            publisher,
                            "svf",
                            null,
                            null,
                            PublisherViewerFragment.ViewMode.CONSUMER,
                            null,
                            null,
                            false
                        )
                    )
                } else {
                    FollowingListFlow.follow(publisher.profile.id)
                }
            }
        },
        onShareClick = {
            val ltk = ltkWithPublisher
            ShareTask(ltk)
        },
        onMoreOptionIconClick = {
            ltkWithPublisher.publisher?.let {
                // With no publisher the target is set to null, so a target left from an earlier
                // item cannot be blocked or reported.
                moreOptionBottomSheetVM.updateBlockReportTarget(
                    SoundBottomSheetVM.BlockReportTarget(
                        publisher = it,
                        ltk = ltkWithPublisher.ltk,
                    )
                )
            } ?: moreOptionBottomSheetVM.updateBlockReportTarget(null)
            moreOptionBottomSheetVM.updateShowPostDetails(false)
            moreOptionBottomSheetVM.showSoundBottomSheet.value = true
        },
        showEnhancedWatchRail = watchRailEnhanced,
        commentCount = currentItem.commentCount,
        onCommentClick = {
            if (watchRailEnhanced) {
                // Rail analytics are logged only for the enhanced rail. The engagement record
                // below is kept for every comment tap.
                EventTrackingManager.logWatchTabRailAction(
                    action = "comment",
                    postId = currentItem.post.id,
                )
            }
            PostEngagementTracker.recordCommentSheetOpened(currentItem.post.id)
            onShowCommentSheet()
        },
    )
    // Quick follow is set after construction rather than passed to the constructor.
    vm.showQuickFollow.value = showAvatarAndFollowOption
    return vm
}

fun getLtkWithPublisherForCreatorVideo(currentItem: CreatorVideoVM): LtkWithPublisher {
    val post = currentItem.post
    val profile = currentItem.profile
    // These are snapshots of the current values, so later product or details updates are not
    // reflected in the result.
    val products = currentItem.products.value
    val mediaObject = currentItem.mediaObject

    val publisher = Publisher(profile.toLegacy())
    val ltk = post.toLegacyLtk()
    val productDetailsById = currentItem.productDetailsById.value
    val mappedProducts = products.map { ktorProduct ->
        com.cyrorio.liketoknowit.discover.model.Product().fromKtor(ktorProduct).apply {
            // A blank details id counts as missing, so such products keep only their own fields.
            val mappedId = ktorProduct.productDetailsId?.takeIf { it.isNotBlank() }
            if (mappedId != null) {
                productDetailsById[mappedId]?.let { details ->
                    this.productDetails = details
                    // Example: a legacy "" with details "b.jpg" becomes "b.jpg", while a legacy
                    // "a.jpg" is kept.
                    this.imageUrl = mergeDetailsImageUrlIfBlank(this.imageUrl, details.imageUrl)
                }
            }
        }
    }
    
     // The same list is set on the wrapper and on the ltk, so readers of either see the merged
     // products.
     val ltkWithPublisher = LtkWithPublisher(ltk, publisher).apply {
         this.products = mappedProducts
         this.ltk.products = mappedProducts
     }

    if (mediaObject != null) {
        val legacyMediaObject = mediaObject.toLegacy()
        ltkWithPublisher.mediaObjects = listOf(legacyMediaObject)
        // A blank media id is stored as null.
        ltk.videoMediaId = mediaObject.id?.let { KotlinExtensions.nullIfBlank(it) }
    }
    return ltkWithPublisher
}

/**
 * Builds the legacy LTK for [item] (with [ProductDetails] merged in via
 * [getLtkWithPublisherForCreatorVideo]) and posts [LtkSelectedEvent] with
 * [LtkSelectedEvent.alwaysShowSingleLtk] set.
 */
fun postWatchShopThisPostNavigation(item: CreatorVideoVM) {
    val ltkWithPublisher = getLtkWithPublisherForCreatorVideo(item)
    val event = LtkSelectedEvent(ltkWithPublisher)
    event.alwaysShowSingleLtk = true
    MainBus.sBus.post(event)
}

/**
 * A non-blank legacy URL wins, then a non-blank details URL. Otherwise the legacy value is
 * returned as is. Example: (null, " ") gives null.
 */
fun mergeDetailsImageUrlIfBlank(legacyImageUrl: String?, detailsImageUrl: String?): String? {
    if (!legacyImageUrl.isNullOrBlank()) return legacyImageUrl
    return if (!detailsImageUrl.isNullOrBlank()) detailsImageUrl else legacyImageUrl
}
