/*
 * Provides the Compose overlays drawn over a swipeable video post: caption, author header,
 * interaction bar, segmented progress bar, WebVTT subtitles, product carousel, a shop-this-post
 * button with its drawer, and the brand repost layouts. Most of them start from a CreatorVideoVM,
 * and getLtkWithPublisherForCreatorVideo turns it into a legacy LtkWithPublisher that then feeds
 * the overlay view models, sharing, MainBus navigation events and the shop sheet. State shared
 * between pages lives in SwipeVideoFeedViewModel and its soundBottomSheetState; composables write
 * block/report targets and shop actions into it from DisposableEffects and clear them on dispose,
 * and only the active page does so. Playback-driven UI (progress and subtitles) polls ExoPlayer in
 * LaunchedEffect loops rather than listening to player callbacks. Navigation goes either through
 * MainBus events or through Backstack and ScreenNavigation.
 */
package com.cyrorio.liketoknowit.video.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.comments.CommentSheet
import com.cyrorio.liketoknowit.compose.comments.CommentSheetVM
import com.cyrorio.liketoknowit.compose.video.PostAuthorOverlay
import com.cyrorio.liketoknowit.compose.video.VideoInteractionBarComposable
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM
import kotlinx.coroutines.flow.StateFlow
import models.flows.video.viewmodels.CreatorVideoVM
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import com.cyrorio.liketoknowit.compose.video.viewmodels.PostAuthorOverlayVM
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.ui.Alignment
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.brands.ShowPublishedAt
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.res.stringResource
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.cyrorio.liketoknowit.compose.video.OptionMenu
import models.brands.response.brand.Brand
import androidx.compose.foundation.background
import androidx.compose.runtime.setValue
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandPostsVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileDataVM
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.video.core.parseWebVTT
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.derivedStateOf
import com.cyrorio.liketoknowit.compose.productcarousel.ProductCarouselComposable
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.Image
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.video.BrandRepostOverlay
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup

/**
 * Duration in milliseconds of both the fade-in and fade-out that ProductCarouselOverlay uses when
 * the carousel is revealed or hidden.
 */
private const val CAROUSEL_REVEAL_FADE_MS = 220
/**
 * Milliseconds ProductCarouselOverlay waits after a new currentItem arrives before it reveals the
 * carousel even though productDetailsById is still empty.
 */
private const val CAROUSEL_REVEAL_TIMEOUT_MS = 600L

/**
 * Renders the caption in full or collapsed to one line, depending on the latest value of showMore;
 * the flow is collected with the lifecycle, so toggling it from the view model recomposes this
 * text.
 */
@Composable
fun VideoPostCaption(
    text: AnnotatedString,
    showMore: StateFlow<Boolean>,
) {
    // Both branches use the same text, colour and style; only maxLines and overflow differ, so
    // expanding the caption changes only how many lines are laid out.
    if (showMore.collectAsStateWithLifecycle().value) {
        Text(
            text = text,
            color = Color.White,
            style = RunwayTypography.body2,
        )
    } else {
        // Collapsed caption: a single line, cut off with an ellipsis
        Text(
            text = text,
            color = Color.White,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = RunwayTypography.body2,
        )
    }
}

/**
 * Builds the interaction bar view model for one video, owns the flag that opens the comment sheet,
 * and, while the page is active, publishes the post's block/report target to the shared
 * SoundBottomSheetVM.
 */
@Composable
fun ShowInteractionBar(
    currentItem: CreatorVideoVM,
    moreOptionBottomSheetVM: SoundBottomSheetVM,
    showAvatarAndFollowOption: Boolean = true,
    watchRailEnhanced: Boolean = false,
    modifier: Modifier = Modifier,
    isActivePage: Boolean = true,
) {
    // Local flag with no key: the view model's onShowCommentSheet lambda sets it to true and the
    // CommentSheet dismiss callback sets it back to false.
    val showCommentSheet = remember { mutableStateOf(false) }

    // Rebuilt only when currentItem or watchRailEnhanced changes; a new showAvatarAndFollowOption
    // or moreOptionBottomSheetVM alone keeps the view model built earlier.
    val interactionBarVM = remember(currentItem, watchRailEnhanced) {
        getInteractionBarVM(
            currentItem,
            moreOptionBottomSheetVM,
            showAvatarAndFollowOption,
            watchRailEnhanced = watchRailEnhanced,
        ) { showCommentSheet.value = true }
    }

    // Only the active page writes the target, so a neighbouring page that is still composed cannot
    // replace the target of the visible post.
    if (isActivePage) {
        val interactionBarPostId = currentItem.post.id
        // Keyed by post id, so when the post changes the old onDispose runs first and sets the
        // target to null before the new post's target is set; when isActivePage turns false the
        // effect leaves composition and clears it as well.
        DisposableEffect(interactionBarPostId) {
            // Builds a fresh legacy wrapper from the item's current product and detail values each
            // time the effect starts.
            val target = getLtkWithPublisherForCreatorVideo(currentItem)
            val publisher = target.publisher
            // With a null publisher nothing is set, so the target stays at whatever the sheet VM
            // already held.
            if (publisher != null) {
                moreOptionBottomSheetVM.updateBlockReportTarget(
                    SoundBottomSheetVM.BlockReportTarget(
                        publisher = publisher,
                        ltk = target.ltk,
                    ),
                )
            }
            // Clears the shared target so the sheet cannot act on a post that is no longer shown.
            onDispose {
                moreOptionBottomSheetVM.updateBlockReportTarget(null)
            }
        }
    }

    VideoInteractionBarComposable(interactionBarVM, modifier)

    // The comment sheet and its view model exist only while the flag is true.
    if (showCommentSheet.value) {
        val postId = currentItem.post.id
        // Remembered per post id inside this branch; when the sheet closes the branch leaves
        // composition, so reopening builds a new CommentSheetVM, and a signed-out user is passed
        // as an empty user id.
        val commentSheetVM = remember(postId) {
            CommentSheetVM(postId, User.currentUser?.userId ?: "")
        }
        // The dismiss callback resets the local flag, which removes the sheet on the next
        // recomposition.
        CommentSheet(commentSheetVM, {
            showCommentSheet.value = false
        })
    }
}

/**
 * Shows the author header for a video, rebuilding its view model only when one of the fields the
 * header displays changes.
 */
@Composable
fun ShowPostAuthorOverlay(
    currentItem: CreatorVideoVM,
    showFollowIcon: Boolean,
    modifier: Modifier = Modifier,
) {
    // Create a stable key from the fields that determine UI rendering, not the whole object
    val stableKey = remember(
        currentItem.profile.id,
        currentItem.profile.avatarUrl,
        currentItem.profile.displayName,
        currentItem.post.publishedAt,
        currentItem.profile.isVerified,
        currentItem.post.location,
        showFollowIcon,
    ) {
        // The follow state inside the view model is read once here, so a later follow or unfollow
        // is not picked up by this remember unless one of the listed keys changes too.
        getPostAuthorOverlayVM(currentItem, showFollowIcon)
    }

    // stableKey holds the PostAuthorOverlayVM built above.
    PostAuthorOverlay(stableKey, modifier)
}

// ------------------------------------------------------------------------------------------------
// Helper methods
// ------------------------------------------------------------------------------------------------

fun getPostAuthorOverlayVM(
    currentItem: CreatorVideoVM,
    showFollowIcon: Boolean
): PostAuthorOverlayVM {

    // A new legacy wrapper is built on each call; the publisher and ltk inside it are captured by
    // the openCreatorProfile lambda below.
    val ltkWithPublisher = getLtkWithPublisherForCreatorVideo(currentItem)
    val creatorVideoProfileId = currentItem.profile.id
    // Before isFollowing is read, the publisher's follower flow is given the creator's profile id;
    // a null id skips the call.
    if (creatorVideoProfileId != null) {
        ltkWithPublisher.publisher?.profile?.followerFlow?.updateProfileId(creatorVideoProfileId)
    }

    // Null profile fields become empty strings, isVerified is true only when the profile says
    // exactly true, and isFollowing is a one-time read of the follower flow's current value.
    return PostAuthorOverlayVM(
        avatarUrl = currentItem.profile.avatarUrl ?: "",
        isFollowing = ltkWithPublisher.publisher?.profile?.followerFlow?.isFollowing?.value ?: false,
        profileId = currentItem.profile.id ?: "",
        displayName = currentItem.profile.displayName ?: "",
        apiDate = currentItem.post.publishedAt.toString(),
        showFollowIcon = showFollowIcon,
        isVerified = (currentItem.profile.isVerified == true),
        location = currentItem.post.location,
        openCreatorProfile = {
            ltkWithPublisher.publisher?.let { publisher ->
                val followingStateAtTap = ltkWithPublisher.publisher?.profile?.followerFlow?.isFollowing?.value ?: false
                // The follow state is read again at tap time: a followed creator gets a
                // PublisherSelectedEvent on MainBus to open the profile in consumer mode, and an
                // unfollowed one is followed instead of opened.
                if (followingStateAtTap) {
                    MainBus.sBus.post(
                        PublisherSelectedEvent(
                            publisher,
                            "svf",
                            "pushed-to",
                            null,
                            PublisherViewerFragment.ViewMode.CONSUMER,
                            "",
                            null,
                            false
                        )
                    )
                } else {
                    // Follows by the legacy publisher's profile id, taken from the wrapper built
                    // when this view model was created.
                    FollowingListFlow.follow(publisher.profile.id)
                }
            }
        }
    )
}

/**
 * Builds the interaction bar view model for a video and wires its avatar, share, more-options and
 * comment actions to the legacy wrapper, the shared sound sheet and the onShowCommentSheet
 * callback.
 */
fun getInteractionBarVM(
    currentItem: CreatorVideoVM,
    moreOptionBottomSheetVM: SoundBottomSheetVM,
    showAvatarAndFollowOption: Boolean = true,
    watchRailEnhanced: Boolean = false,
    onShowCommentSheet: () -> Unit = {}
): VideoInteractionBarVM {

    // Same preparation as getPostAuthorOverlayVM: build the wrapper, then point the follower flow
    // at the creator's profile id before any follow state is read.
    val ltkWithPublisher = getLtkWithPublisherForCreatorVideo(currentItem)
    val creatorVideoProfileId = currentItem.profile.id
    if (creatorVideoProfileId != null) {
        ltkWithPublisher.publisher?.profile?.followerFlow?.updateProfileId(creatorVideoProfileId)
    }
    // Captured once, after the profile id update, for the initial state. onProfileClick reads the
    // live state at tap time.
    val followingAtStart = ltkWithPublisher.publisher?.profile?.followerFlow?.isFollowing?.value ?: false
    // A null profile id is passed as an empty string; commentCount is passed straight from the
    // item.
    val vm = VideoInteractionBarVM(
        avatarUrl = currentItem.profile.avatarUrl ?: "",
        isFollowing = followingAtStart,
        profileId = creatorVideoProfileId ?: "",
        postId = currentItem.post.id,
        openCreatorProfile = {
            ltkWithPublisher.publisher?.let { publisher ->
                if (ltkWithPublisher.publisher?.profile?.followerFlow?.isFollowing?.value ?: false) {
                    // Same tap rule as the author overlay: open the profile when followed,
                    // otherwise follow.
                    MainBus.sBus.post(
                        PublisherSelectedEvent(
                            publisher,
                            "svf",
                            "pushed-to",
                            null,
                            PublisherViewerFragment.ViewMode.CONSUMER,
                            "",
                            null,
                            false
                        )
                    )
                } else {
                    // Follows by the legacy publisher's profile id.
                    FollowingListFlow.follow(publisher.profile.id)
                }
            }
        },
        shareVideo = {
            val ltk = ltkWithPublisher
            ShareTask(ltk)
        },
        showMoreOptionsForVideo = {
            ltkWithPublisher.publisher?.let {
                // The target is set first (or cleared when there is no publisher), then the sheet
                // is put in its non-post-details mode, and only then is showSoundBottomSheet set,
                // so the sheet opens with both already in place.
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
        watchRailEnhanced = watchRailEnhanced,
        commentCount = currentItem.commentCount,
        onOpenComments = {
            if (watchRailEnhanced) {
                // Only the enhanced watch rail logs a rail action; the engagement tracker records
                // every open, and the callback then sets the local sheet flag in
                // ShowInteractionBar.
                EventTrackingManager.logWatchTabRailAction(
                    action = "comment",
                    postId = currentItem.post.id,
                )
            }
            PostEngagementTracker.recordCommentSheetOpened(currentItem.post.id)
            onShowCommentSheet()
        },
    )
    // Quick follow is set on the view model's state after construction rather than through the
    // constructor.
    vm.showQuickFollow.value = showAvatarAndFollowOption
    return vm
}

/**
 * Converts a CreatorVideoVM into the legacy LtkWithPublisher used by sharing, navigation, the
 * sheets and the carousel. products and productDetailsById are read from their flows once, so the
 * result is a snapshot: details that arrive later are only included when the function is called
 * again.
 */
fun getLtkWithPublisherForCreatorVideo(currentItem: CreatorVideoVM): LtkWithPublisher {
    val post = currentItem.post
    val profile = currentItem.profile
    val products = currentItem.products.value
    val mediaObject = currentItem.mediaObject

    // The publisher wraps the legacy form of the creator profile, and the ltk is the legacy form
    // of the post.
    val publisher = Publisher(profile.toLegacy())
    val ltk = post.toLegacyLtk()
    val productDetailsById = currentItem.productDetailsById.value
    // Each product is mapped into a new legacy Product and then enriched from the details map when
    // it has a usable details id.
    val mappedProducts = products.mapTo(mutableListOf()) { ktorProduct ->
        com.cyrorio.liketoknowit.discover.model.Product().fromKtor(ktorProduct).apply {
            // Blank and null details ids are both treated as no id, so such products keep only
            // their own data.
            val mappedId = ktorProduct.productDetailsId?.takeIf { it.isNotBlank() }
            if (mappedId != null) {
                // An id missing from the map leaves the product unchanged; a match attaches the
                // details and fills in the image URL only if the product has none.
                productDetailsById[mappedId]?.let { details ->
                    this.productDetails = details
                    this.imageUrl = mergeDetailsImageUrlIfBlank(this.imageUrl, details.imageUrl)
                }
            }
        }
    }
    
     // The same mapped list instance is assigned to both the wrapper and its inner ltk, so both
     // see the same products.
     val ltkWithPublisher = LtkWithPublisher(ltk, publisher).apply {
         this.products = mappedProducts
         this.ltk.products = mappedProducts
     }

    // Without a media object the wrapper keeps its default media objects and the ltk gets no
    // videoMediaId.
    if (mediaObject != null) {
        val legacyMediaObject = mediaObject.toLegacy()
        ltkWithPublisher.mediaObjects = listOf(legacyMediaObject)
        // A blank media id is stored as null through nullIfBlank.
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
    // Builds the wrapper at call time, so it contains whatever products and details the item holds
    // at that moment.
    val ltkWithPublisher = getLtkWithPublisherForCreatorVideo(item)
    val event = LtkSelectedEvent(ltkWithPublisher)
    event.alwaysShowSingleLtk = true
    MainBus.sBus.post(event)
}

/**
 * Keeps the legacy URL unless it is null or blank, then falls back to the details URL if that one
 * has text. Examples: ("", "b.jpg") gives "b.jpg"; ("a.jpg", "b.jpg") gives "a.jpg"; (" ", null)
 * gives " ", the legacy value as it was.
 */
fun mergeDetailsImageUrlIfBlank(legacyImageUrl: String?, detailsImageUrl: String?): String? {
    if (!legacyImageUrl.isNullOrBlank()) return legacyImageUrl
    return if (!detailsImageUrl.isNullOrBlank()) detailsImageUrl else legacyImageUrl
}

// Video progress bar: draws one linear segment per media item, filled from the
// player's position and current item, and keeps its values up to date while the player runs.
@Composable
fun VideoProgressIndicator(
    player: ExoPlayer,
    modifier: Modifier = Modifier,
    updateInterval: Long = 200L
) {
    // The three values below are written by the polling loop and read during composition, so each
    // change the loop makes recomposes the bar.
    val currentPosition = remember { mutableLongStateOf(0L) }
    // Starts at 1 so that position / duration never divides by zero before the first poll.
    val currentDuration = remember { mutableLongStateOf(1L) }
    val currentIndex = remember { mutableIntStateOf(0) }

    // Single polling loop for all progress data
    LaunchedEffect(player) {
        // Runs until the effect is cancelled, which happens when the player instance changes or
        // the bar leaves composition.
        while (true) {
            currentPosition.longValue = player.currentPosition
            val duration = player.duration
            // ExoPlayer reports an unknown duration as a negative value, so any non-positive
            // duration is replaced with 1 ms.
            currentDuration.longValue = if (duration > 0) duration else 1L
            currentIndex.intValue = player.currentMediaItemIndex
            // updateInterval is read when the loop starts; a new interval passed later does not
            // restart the loop because the effect is keyed by the player only.
            delay(updateInterval)
        }
    }

    // Calculate progress for each segment
    val progresses = (0 until player.mediaItemCount).map { index ->
        when {
            // Items before the current index count as fully watched.
            index < currentIndex.intValue -> 1f // Completed segments
            // The current item's fraction is clamped to 0..1, so a position past the duration
            // still shows a full segment.
            index == currentIndex.intValue -> {
                // Current segment progress
                val duration = currentDuration.longValue.coerceAtLeast(1L)
                val position = currentPosition.longValue
                (position.toFloat() / duration.toFloat()).coerceIn(0f, 1f)
            }
            else -> 0f // Not yet reached segments
        }
    }

    // Segmented progress bar
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Each segment takes an equal share of the width, with 4 dp gaps between segments; a
        // player with no media items draws an empty row.
        progresses.forEach { segmentProgress ->
            LinearProgressIndicator(
                progress = { segmentProgress },
                modifier = Modifier
                    .weight(1f)
                    .height(4.dp),
                color = Color.White,
                trackColor = Color.Gray.copy(alpha = 0.3f),
                strokeCap = StrokeCap.Round,
                gapSize = 0.dp,
                drawStopIndicator = { }
            )
        }
    }
}

// Draws a poster's display name with an optional verified check mark,
// above the time since the post was published.
@Composable
fun DisplayNameAndTimeSincePosted(
    displayName: String,
    apiDate: String?,
    isVerified: Boolean = false,
    location: String? = null
) {
    // The name row sits above ShowPublishedAt, left-aligned and only as large as its content.
    Column(
        modifier = Modifier.wrapContentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = displayName,
                color = Color.White,
                style = RunwayTypography.subtitle3
            )
            // The check mark is decorative (null content description), so screen readers skip it.
            if (isVerified) {
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 4.dp)
                        .size(16.dp),
                    tint = RunwayColors.app.twitterBlue
                )
            }
        }
        // Formatting of the date and location is left to ShowPublishedAt.
        ShowPublishedAt(
            apiDate = apiDate,
            color = Color.White,
            location = location
        )
    }
}

/**
 * Footer shown over a video: caption, subtitles, author header, interaction bar and the
 * product entry points.
 */
@Composable
fun VideoFooterOverlay(
    displayName: String,
    timeSincePosted: String,
    caption: String?,
    currentItem: CreatorVideoVM?,
    svfViewModel: SwipeVideoFeedViewModel,
    playerVM: LTKVideoPlayerVM,
    showPostHeader: Boolean,
    modifier: Modifier = Modifier,
    /** When true, no interaction bar is shown at the end of the caption row. */
    excludeTrailingInteractionBar: Boolean = false,
    /** Shows the progress indicator and [WatchShopThisPostCta] instead of the product overlay. */
    showWatchShopThisPostCta: Boolean = false,
    /** Optional content placed in the caption row, after the more/less toggle. */
    watchTrailingRail: (@Composable () -> Unit)? = null,
    isActivePage: Boolean = true,

) {
    // Caption expansion, subtitle visibility and product hiding are all shared flows from the feed
    // view model, so every page reads the same settings.
    val showMoreState = svfViewModel.showMoreCaption.collectAsStateWithLifecycle()
    val showVideoSubtitles by svfViewModel.soundBottomSheetState.showVideoSubtitles.collectAsStateWithLifecycle()
    val soundBottomSheetState = svfViewModel.soundBottomSheetState
    val hideProductsState = soundBottomSheetState.hideVideoProducts.collectAsStateWithLifecycle()
    // A top row with the caption block, the more/less toggle, an optional rail and the interaction
    // bar, followed by either the shop button or the product carousel.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            // weight(1f) gives the caption block all the width left over after the toggle, the
            // rail and the interaction bar.
            Box(modifier = Modifier.weight(1f)) {
                Column(
                    modifier = Modifier.padding(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Subtitle overlay - show only if toggled ON
                    val subtitle = currentItem?.subtitle?.collectAsState("")?.value ?: ""
                    // The subtitle flow is collected whether or not subtitles are on; the overlay
                    // is drawn only when they are on and the player exists.
                    if (showVideoSubtitles) {
                        playerVM.exoPlayer?.let { SubtitleOverlay(exoPlayer = it, rawSubtitle = subtitle) }
                    }

                    // Post author row
                    if (showPostHeader) {
                        // The author header needs both the flag and a non-null item.
                        currentItem?.let {
                            ShowPostAuthorOverlay(
                                currentItem = it,
                                showFollowIcon = true,
                            )
                        }
                    }
                    // Leading and trailing newlines are trimmed before hashtags are linkified; the
                    // result is computed again on every recomposition.
                    caption?.let { nonNullCaption ->
                        VideoPostCaption(
                            rememberUpdatedState(SwipeVideoFeedViewModel.linkifyHashTags(nonNullCaption.trim('\n'))).value,
                            svfViewModel.showMoreCaption,
                        )
                    }
                }
            }
            // The toggle is shown only for a non-null, non-empty caption; its label follows the
            // shared expansion state.
            if (!caption.isNullOrEmpty()) {
                val moreLess = if (showMoreState.value) R.string.less else R.string.more
                // The lambda reads the State object when it is clicked, so it stays correct across
                // toggles without being recreated.
                val onMoreClick = remember(showMoreState, svfViewModel) {
                    { toggleCaption(showMoreState, svfViewModel) }
                }
                Text(
                    text = stringResource(id = moreLess),
                    modifier = Modifier
                        .UiTracking(testTag = "txt_expand_caption_more_less", trackingAttrs = mapOf("type" to "Clickable", "subtype" to "ClickableText"))
                        .padding(horizontal = 12.dp, vertical = 0.dp)
                        .clickable(onClick = onMoreClick),
                    color = Color.White,
                    style = RunwayTypography.subtitle3,
                )
            }
            // Trailing rail content, placed after the more/less toggle.
            watchTrailingRail?.invoke()
            // When the bar is included, a fixed 24 dp gap separates it from the caption content.
            if (!excludeTrailingInteractionBar) {
                Spacer(modifier = Modifier.width(24.dp))
                currentItem?.let {
                    Box {
                        ShowInteractionBar(
                            currentItem = it,
                            moreOptionBottomSheetVM = svfViewModel.soundBottomSheetState,
                            isActivePage = isActivePage
                        )
                    }
                }
            }
        }
        // Keyed by currentItem: if exoPlayer is still null when the effect starts, no subtitle or
        // products are loaded for this item until currentItem changes.
        LaunchedEffect(currentItem) {
            playerVM.exoPlayer?.let { player ->
                currentItem?.let { item ->
                    svfViewModel.loadSubtitle(player, item)
                    // The third argument is the opposite of showWatchShopThisPostCta, so the two
                    // footer modes request products differently.
                    svfViewModel.loadProducts(item, false, !showWatchShopThisPostCta)
                }
            }
        }

        // In button mode the footer shows the progress bar, the shop button and its drawer;
        // otherwise it shows the product carousel.
        if (showWatchShopThisPostCta) {
            playerVM.exoPlayer?.let { player ->
                VideoProgressIndicator(
                    player = player,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 4.dp, end = 16.dp),
                )
            }
            currentItem?.let { item ->
                val pp = item.post.postProductIds
                // The shop entry exists only for posts with at least one post product id.
                if (pp != null && pp.isNotEmpty()) {
                    // Built once per post id, so the drawer gets the products and details known
                    // when this post first composed here.
                    val ltkWithPublisher = remember(item.post.id) {
                        getLtkWithPublisherForCreatorVideo(item)
                    }
                    // The drawer flag is reset to closed whenever the post id changes.
                    val publisherDrawerState = remember(item.post.id) { mutableStateOf(false) }
                    val onShopClick = remember(item, publisherDrawerState) {
                        { onShopThisPostClick(item, publisherDrawerState) }
                    }
                    // Only the active page registers sheet actions, matching the rule in
                    // ShowInteractionBar.
                    if (isActivePage) {
                        // The effect's own scope is passed in, and the DisposableEffect block must
                        // end in a DisposableEffectResult, so effectForSheet returns the disposal
                        // for this effect.
                        DisposableEffect(item.post.id) {
                            effectForSheet(
                                soundBottomSheetState = soundBottomSheetState,
                                onPublisherClick = onShopClick,
                                disposableEffectScope = this,
                            )
                        }
                    }
                    // When products are hidden the button keeps its space but is transparent and
                    // inert, so the layout below it does not shift.
                    Box(modifier = Modifier.padding(horizontal = 16.dp)) {
                        WatchShopThisPostCta(
                            onClick = onShopClick,
                            visible = !isProductsHidden(hideProductsState),
                        )
                    }
                    // The drawer is composed only while the flag is open; dismissing it closes the
                    // flag through hideShopSheet.
                    if (isShopSheetOpen(publisherDrawerState)) {
                        val dismissDrawer =
                            remember(publisherDrawerState) { { hideShopSheet(publisherDrawerState) } }
                        WatchShopThisPostDrawer(
                            item = item,
                            ltkWithPublisher = ltkWithPublisher,
                            onDismiss = dismissDrawer,
                        )
                    }
                }
            }
        } else {
            // The carousel mode registers its publisher sheet effect under the same conditions:
            // the post has product ids and the page is active.
            currentItem?.let { item ->
                val pp = item.post.postProductIds
                if (pp != null && pp.isNotEmpty()) {
                    val ltkWithPublisher = remember(item.post.id) {
                        getLtkWithPublisherForCreatorVideo(item)
                    }
                    if (isActivePage) {
                        DisposableEffect(item.post.id) {
                            effectForPublisher(
                                soundBottomSheetState = soundBottomSheetState,
                                creatorVideoVM = item,
                                ltkWithPublisher = ltkWithPublisher,
                                disposableEffectScope = this,
                            )
                        }
                    }
                }
            }
            // The 76 dp box matches the 76 dp height passed to createProductCarouselVM in
            // ProductCarouselOverlay.
            if (!isProductsHidden(hideProductsState)) {
                Box(
                    modifier = Modifier
                        .height(76.dp)
                        .fillMaxWidth()
                        .padding(start = 16.dp)
                ) {
                    currentItem?.let { item ->
                        ProductCarouselOverlay(
                            currentItem = item,
                            svfViewModel = svfViewModel
                        )
                    }
                }
            }
        }
    }
}

/**
 * Reads the shared expansion state at call time and asks the view model for the opposite state.
 */
fun toggleCaption(captionExpanded: State<Boolean>, model: SwipeVideoFeedViewModel) {
    if (captionExpanded.value) {
        model.collapseCaption()
    } else {
        model.expandCaption()
    }
}

/**
 * Reads the drawer flag created per post in VideoFooterOverlay.
 */
private fun isShopSheetOpen(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * The single place where the drawer flag is written; onShopThisPostClick and hideShopSheet both go
 * through it.
 */
private fun setShopSheetOpen(state: MutableState<Boolean>, open: Boolean) {
    state.value = open
}

/**
 * Logs the rail action under the post id before opening the drawer.
 */
fun onShopThisPostClick(creatorVm: CreatorVideoVM,shopSheetOpen: MutableState<Boolean>) {
    EventTrackingManager.logWatchTabRailAction("shop-this-post", creatorVm.post.id)
    setShopSheetOpen(shopSheetOpen, true)
}
/**
 * While composed, registers onRefresh as the sheet's shop-all-products action and removes it on
 * dispose; a new onRefresh instance restarts the effect, which clears the action and then sets it
 * again.
 */
@Composable
fun watchTabShopAllProductsReturnHandler(vm: SoundBottomSheetVM, onRefresh: () -> Unit) {
    DisposableEffect(vm, onRefresh) {
        vm.updateShopAllProductsAction(onRefresh)
        onDispose { vm.updateShopAllProductsAction(null) }
    }
}

/**
 * Closes the shop drawer by writing false to the same flag.
 */
fun hideShopSheet(state: MutableState<Boolean>) {
    setShopSheetOpen(state, false)
}

/**
 * While composed, points the sheet's shop-all-products action at the ShopAllProducts screen for
 * this video; creatorVm is not an effect key, so the action keeps the creatorVm it was registered
 * with until vm or publisher changes.
 */
@Composable
fun soundBottomSheetShopActions(
    vm: SoundBottomSheetVM,
    creatorVm: CreatorVideoVM,
    publisher: LtkWithPublisher
) {
    DisposableEffect(vm, publisher) {
        // The shop-all-products action opens the ShopAllProducts screen
        vm.updateShopAllProductsAction {
            navigateToShopAllProducts(creatorVm, publisher)
        }
        onDispose {
            vm.updateShopAllProductsAction(null)
        }
    }
}

/**
 * Pushes ShopAllProducts onto the Compose back stack with both the video view model and its legacy
 * wrapper.
 */
private fun navigateToShopAllProducts(creatorVm: CreatorVideoVM, publisher: LtkWithPublisher) {
    Backstack.navigateTo(Screen.ShopAllProducts(creatorVm, publisher))
}

/**
 * Full-width pill-shaped button that opens the shop drawer; when not visible it still takes up its
 * layout space.
 */
@Composable
private fun WatchShopThisPostCta(onClick: () -> Unit, visible: Boolean = true) {
    val verticalPadding = 12.dp
    // Translucent dark fill + pill shape.
    val ctaFillColor: Color = RunwayColors.app.iosDarkControl.copy(alpha = 0.90f)
    val ctaContentColor: Color = Color.White

    // Hidden means transparent fill, alpha 0, no click handler and cleared semantics, all at once,
    // so the invisible button can be neither tapped nor focused. RoundedCornerShape(50) rounds
    // each end by 50 percent, which gives the pill shape.
    Surface(
        color = if (visible) ctaFillColor else Color.Transparent,
        shape = RoundedCornerShape(50),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 10.dp)
            .alpha(if (visible) 1f else 0f)
            // When hidden, the CTA is neither clickable nor exposed to accessibility.
            .then(
                if (visible) Modifier.clickable(onClick = onClick) else Modifier.clearAndSetSemantics { },
            )
            .UiTracking(testTag = "watch_shop_this_post", trackingAttrs = mapOf("targetType" to "Clickable", "parentComponentName" to "WatchShopCta", "parentLevelName" to "VideoFooterOverlay")),
    ) {
        // The label and chevron are centred as a pair inside the pill.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = verticalPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Limited to one line so the pill height stays fixed.
            Text(
                text = stringResource(R.string.watch_shop_this_post),
                style = RunwayTypography.subtitle3,
                color = ctaContentColor,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // The chevron is decorative; the label text carries the meaning.
            Icon(
                painter = painterResource(R.drawable.ic_chevron_right_vector),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .size(20.dp),
                tint = ctaContentColor,
            )
        }
    }
}

// Brand repost footer overlay: lays out the brand name, an options menu and the
// product strip, and starts the subtitle and product loading for the current video.
@Composable
fun BrandRepostFooterOverlay(
    brand: Brand,
    currentItem: CreatorVideoVM?,
    playerVM: LTKVideoPlayerVM,
    svfViewModel: SwipeVideoFeedViewModel,
    modifier: Modifier = Modifier
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    )
    {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ){
            // A literal fallback label is shown when the brand has no name.
            Text(brand.brandName?:"Shop Brand Name", color = Color.White, style = RunwayTypography.subtitle3)
            currentItem?.let{
                Box(modifier = Modifier) {
                    // The options menu opens the brand repost sheet built by showBrandRepost.
                    OptionMenu(
                        onClick = { showBrandRepost(brand, currentItem, svfViewModel) }
                    )
                }
            }
        }

        // Keyed by currentItem; both loads need the player, so nothing is loaded for this item if
        // the player is null when the effect starts.
        LaunchedEffect(currentItem) {
            val player = playerVM.exoPlayer
            if (player != null) {
                currentItem?.let {
                    svfViewModel.loadSubtitle(player, currentItem)
                    svfViewModel.loadProducts(currentItem, true)
                }
            }
        }

        // Same 76 dp carousel slot as in VideoFooterOverlay.
        Box(modifier = Modifier
            .height(76.dp)
            .fillMaxWidth()
            .padding(start = 16.dp)
        ){
            currentItem?.let { ProductCarouselOverlay(it, svfViewModel) }
        }
    }
}

// Builds the brand's post lists from this video and the current creator's other videos,
// then opens the sound sheet showing the post details.
fun showBrandRepost(
    brand: Brand,
    vm: CreatorVideoVM,
    model: SwipeVideoFeedViewModel
) {
    // A new BrandProfileVM is built on each call; a brand without an id is entered as an empty
    // string.
    val brandState = mutableStateOf(brand)
    val brandProfileState = BrandProfileVM(
        showThisBrandIdOnEntry = mutableStateOf(brand.id ?: ""),
        brand = brandState,
    )
    val postList = brandProfileState.postList
    val vmItem = BrandProfileDataVM()

    // The current post is completed in place from the view model: products, media objects and
    // profile are filled only when empty or null, so calling this again does not add them twice.
    val postsVm = vm.post
    postsVm.products.run {
        if (isEmpty()) {
            postsVm.products.addAll(vm.products.value)
        }
    }
    postsVm.mediaObjects.run {
        if (isEmpty()) {
            vm.mediaObject?.let {
                postsVm.mediaObjects.add(it)
            }
        }
    }
    postsVm.profile.run {
        if (this == null) {
            postsVm.profile = vm.profile
        }
    }

    // The first entry holds the current post and the view model's media object, without a profile
    // entry.
    vmItem.postsV3Posts.add(postsVm)
    vm.mediaObject?.let {
        vmItem.postsV3MediaObjects.add(it)
    }

    val newPostState = mutableStateOf(vmItem)
    postList.add(newPostState)

    // A null post id is passed to BrandPostsVM as an empty string.
    val brandPostsVM = BrandPostsVM(
        firstPostId = vm.post.id ?: "",
        brandProfileState = brandProfileState
    )
    // The current post goes first, followed by the creator's other videos in their list order.
    brandPostsVM.postList.add(vm.post)
    // If any link of this chain is null, the lists hold only the current post.
    model.allCreatorsVideos.value?.currentCreator?.value?.videos?.value?.forEach {
        val videoPost = it.post
        // Skips the current video, which was already added first.
        if (vm.post.id == videoPost.id) return@forEach

        videoPost.products.run {
            if (isEmpty()) {
                // When neither the post nor the view model has products, a product load is
                // started, and the post is added below without products for now.
                if (it.products.value.isEmpty()) {
                    // Fetch products
                    model.loadProducts(it, true)
                } else {
                    videoPost.products.addAll(it.products.value)
                }
            }
        }

        videoPost.mediaObjects.run {
            if (isEmpty()) {
                it.mediaObject?.let {
                    videoPost.mediaObjects.add(it)
                }
            }
        }
        videoPost.profile.run {
            if (this == null) {
                videoPost.profile = it.profile
            }
        }
        // Each other video goes into both the post list and the brand profile list.
        brandPostsVM.postList.add(it.post)

        // A separate BrandProfileDataVM per video; unlike the first entry, it takes media objects
        // from the post itself and also gets the post's profile.
        val vmItem = BrandProfileDataVM()
        vmItem.postsV3Posts.add(it.post)
        vmItem.postsV3MediaObjects.addAll(it.post.mediaObjects)
        it.post.profile?.let { profile ->
            vmItem.postsV3Profiles.add(profile)
        }
        val newPostState = mutableStateOf(vmItem)
        brandPostsVM.brandProfileState.postList.add(newPostState)
    }

    // The posts view model and details mode are set before the sheet is shown, so it opens already
    // on the post details.
    model.soundBottomSheetState.updateBrandPostsVM(brandPostsVM)
    model.soundBottomSheetState.updateShowPostDetails(true)
    model.soundBottomSheetState.showSoundBottomSheet.value = true
}

@Composable
fun SubtitleOverlay(
    exoPlayer: ExoPlayer,
    rawSubtitle: String,
    modifier: Modifier = Modifier
) {
    // Holds the cue text found by the polling loop; a blank value draws nothing.
    var currentSubtitle by remember { mutableStateOf("") }
    // Parsed on every recomposition; the parsed list is the effect key, so the loop restarts
    // whenever the new list is not equal to the previous one.
    val subtitles = parseWebVTT(rawSubtitle)
    // The text gets a translucent rounded background only while a cue is active.
    if (currentSubtitle.isNotBlank()) {
        Text(
            text = currentSubtitle,
            modifier = modifier
                .background(
                    color = Color.DarkGray.copy(alpha = 0.6f),
                    shape = RoundedCornerShape(4.dp)
                )
                .padding(4.dp),
            color = Color.White,
            style = RunwayTypography.body2
        )
    }
    // Polls the playback position and shows the cue covering it
    LaunchedEffect(subtitles) {
        // Runs until the subtitles change or the overlay leaves composition.
        while (true) {
            val currentPos = exoPlayer.currentPosition
            // Both ends of each cue range are inclusive and the first matching cue wins. Example:
            // with cues 1000..2500 and 2500..4000, position 2500 shows the first cue.
            val match = subtitles.firstOrNull {
                currentPos in it.startTimeMs..it.endTimeMs
            }
            // Between cues the text goes back to empty, which hides the overlay.
            currentSubtitle = match?.text ?: ""
            // Polling every 300 ms means a cue can appear or disappear up to 300 ms late.
            delay(300L)
        }
    }
}

// Shows the product carousel for the current video once its products are known.
@Composable
fun ProductCarouselOverlay(currentItem: CreatorVideoVM?, svfViewModel: SwipeVideoFeedViewModel) {
    // Passed to createProductCarouselVM below.
    val lifecycleOwner = LocalLifecycleOwner.current

    if (currentItem != null) {
        // All three flows are collected with the lifecycle, so the carousel follows product, wish
        // and visibility updates while the screen is started.
        val products by currentItem.products.collectAsStateWithLifecycle()
        val wishes by currentItem.wishes.collectAsStateWithLifecycle()
        val isCarouselEnabled by currentItem.showProductCarousel.collectAsStateWithLifecycle()

        // Visible only when the carousel is enabled and there is at least one product; the
        // remember keys make the derived value recompute when either input changes.
        val isCarouselVisible by remember(products, isCarouselEnabled) {
            derivedStateOf {
                isCarouselEnabled && products.isNotEmpty()
            }
        }

        if (isCarouselVisible) {
            // Details are collected only while the carousel is visible.
            val productDetailsById by currentItem.productDetailsById.collectAsStateWithLifecycle()
            // Rebuilt when products, the item or the details map change, and each rebuild calls
            // getLtkWithPublisherForCreatorVideo, so the carousel gets the latest merged details
            // and image URLs.
            val carouselModel = remember(products, currentItem, productDetailsById) {
                svfViewModel.createProductCarouselVM(
                    currentItem.post.id,
                    getLtkWithPublisherForCreatorVideo(currentItem),
                    76.dp,
                    lifecycleOwner,
                    svfViewModel,
                ).also {
                    // The carousel fills the width and takes the height of its content inside the
                    // fixed 76 dp slot.
                    it.carouselVM.modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                }
            }
            // Wish state is synced again whenever the model, the products or the wishes change.
            LaunchedEffect(carouselModel, products, wishes) {
                svfViewModel.syncCarouselWishState(carouselModel, currentItem)
            }

            // Reveal the carousel after a short delay even if product details have not arrived.
            var fallbackFired by remember(currentItem) { mutableStateOf(false) }
            // Both the timer and fallbackFired are keyed by currentItem, so a new video starts
            // hidden and waits another 600 ms.
            LaunchedEffect(currentItem) {
                delay(CAROUSEL_REVEAL_TIMEOUT_MS)
                fallbackFired = true
            }
            // Reveals as soon as any details exist or the timeout has passed, whichever comes
            // first.
            val shouldReveal = shouldRevealCarousel(productDetailsById, fallbackFired)
            // Fades in and out over CAROUSEL_REVEAL_FADE_MS.
            AnimatedVisibility(
                visible = shouldReveal,
                enter = fadeIn(animationSpec = tween(durationMillis = CAROUSEL_REVEAL_FADE_MS)),
                exit = fadeOut(animationSpec = tween(durationMillis = CAROUSEL_REVEAL_FADE_MS)),
            ) {
                ProductCarouselComposable(carouselModel)
            }
        }
    }
}

/**
 * Example: an empty map with fallbackFired false returns false; the same map after the 600 ms
 * timer returns true; any non-empty map returns true at once.
 */
fun shouldRevealCarousel(productDetailsById: Map<String, *>, fallbackFired: Boolean): Boolean {
    return productDetailsById.isNotEmpty() || fallbackFired
}

// Brand repost player section: lays out the player with the post author overlay on top
// and, when enabled, the subtitle overlay at the bottom.
@Composable
fun BrandRepostPlayerSection(
    playerViewModel: LTKVideoPlayerVM,
    currentItem: CreatorVideoVM?,
    showSubTitle: Boolean,
    isPlayerVisible: Boolean = true,
    modifier: Modifier = Modifier,
    playerWidthDp: Dp,
    playerHeightDp: Dp,
) {
    Box(modifier = modifier) {
        // Missing media properties are passed as 0 for width and height and null for the URL.
        LTKVideoPlayer(
            playerViewModel,
            playerWidthDp,
            playerHeightDp,
            isPlayerVisible,
            false,
            currentItem?.mediaObject?.typeProperties?.width ?: 0,
            currentItem?.mediaObject?.typeProperties?.height ?: 0,
            currentItem?.mediaObject?.mediaCdnUrl
        )

        // The author header is drawn over the top-left of the player, without the follow icon.
        currentItem?.let {
            ShowPostAuthorOverlay(
                it,
                false,
                Modifier
                    .align(Alignment.TopStart)
                    .padding(16.dp)
            )
        }

        // Collected even when subtitles are off, with an empty string as the starting value.
        val subtitleText = currentItem?.subtitle?.collectAsState("")?.value ?: ""

        // Subtitles are drawn at the bottom-left only when enabled and the player exists.
        if (showSubTitle) {
            playerViewModel.exoPlayer?.let { player ->
                SubtitleOverlay(
                    player,
                    subtitleText,
                    Modifier
                        .align(Alignment.BottomStart)
                        .padding(16.dp)
                )
            }
        }
    }
}

/**
 * Stacks the progress bar, when a player exists, above a row holding the brand repost header and a
 * close button.
 */
@Composable
fun BrandRepostTopOverlay(
    brand: Brand,
    playerViewModel: LTKVideoPlayerVM,
    currentItem: CreatorVideoVM?,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Video progress indicator
        playerViewModel.exoPlayer?.let { player ->
            VideoProgressIndicator(
                player = player,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
        }

        // Brand repost header and close button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Draws nothing unless the item has both repost fields.
            BrandRepostHeader(currentItem, brand)
            // size(48.dp) followed by padding(12.dp) leaves a 24 dp drawn icon; the close icon is
            // labelled for accessibility, unlike the decorative icons elsewhere in this file.
            Image(
                painter = painterResource(R.drawable.ic_close_inverse_vector),
                contentDescription = stringResource(R.string.close),
                modifier = Modifier
                    .UiTracking(testTag = "img_nav_close", trackingAttrs = mapOf("componentType" to "Clickable", "componentName" to "ClickableImage"))
                    .size(48.dp)
                    .padding(12.dp)
                    .clickable(onClick = onClose)
            )
        }
    }
}


@Composable
fun BrandRepostHeader(currentItem: CreatorVideoVM?, brand: Brand) {
    // Renders the brand repost banner only when both repostedBy and repostedAt are non-null and
    // non-empty.
    currentItem?.let { cvm ->
        val brandRepostedBy by cvm.repostedBy.collectAsStateWithLifecycle()
        val brandRepostedAt by cvm.repostedAt.collectAsStateWithLifecycle()
        if ((brandRepostedBy?.isNotEmpty() == true) && (brandRepostedAt?.isNotEmpty() == true)) {
            // Tapping the banner builds a new BrandProfileVM for this brand's id and opens the
            // brand profile screen.
            BrandRepostOverlay(
                avatarUrl = brand.logoImageUrl ?: "",
                brandDisplayName = brand.brandName ?: "",
                repostedAt = brandRepostedAt,
                onBrandSelected = {
                    val vm = BrandProfileVM(showThisBrandIdOnEntry = mutableStateOf(brand.id))
                    ScreenNavigation.showBrandProfileScreen(vm, brand, "brand-recommendation-module", null)
                }
            )
        }
    }

}

@Composable
fun SeePostDetailsTooltip(
    modifier: Modifier = Modifier
) {
    // The shadow is applied before the background with the same rounded shape, so the shadow
    // follows the white rounded card; the last padding insets the content.
    Row(
        modifier = modifier
            .UiTracking("row_see_post_detail")
            .shadow(8.dp, RoundedCornerShape(8.dp))
            .background(Color.White, RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.see_post_details),
            color = Color.Black,
            modifier = Modifier.UiTracking("txt_see_post_detail")
        )
        // Fixed 6 dp gap between the label and the arrow.
        Spacer(modifier = Modifier.width(6.dp))
        Icon(
            painter = painterResource(R.drawable.ic_right_arrow_deal),
            contentDescription = null,
            tint = Color.Black,
            modifier = Modifier.size(16.dp).UiTracking("img_see_post_detail_right_arrow")
        )
    }
}

/**
 * Shows a centred tooltip card in a Popup only while show is true; setting it to false removes the
 * popup.
 */
@Composable
fun BrandRepostTooltipOverlay(
    show: Boolean
) {
    if (show) {
        Popup(
            alignment = Alignment.Center
        ) {
            // The full-size box centres the card inside the popup window.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier.fillMaxSize()
            ) {
                // Fixed 180 dp wide black card; the text inside wraps to that width and is
                // centred.
                Card(
                    modifier = Modifier
                        .width(180.dp)
                        .UiTracking("PlayActivity", "card_tap_shared_product_tooltip"),
                    colors = CardDefaults.cardColors(containerColor = Color.Black)
                ) {
                    Text(
                        stringResource(R.string.video_check_products_brand),
                        color = Color.White,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .padding(16.dp)
                            .UiTracking("PlayActivity", "txt_check_shared_product")
                    )
                }
            }
        }
    }
}
