/*
 * Draws one post as a full-width hero with overlays, then a row of like, comment, share and
 * bookmark actions, then whichever bottom sheets are currently open. Five remembered flags decide
 * which sheets are composed: taps set a flag, and each sheet's dismiss callback clears it. Like
 * state comes from the reaction view model. Saved state and the saves count come from the post's
 * own flows, and the comment count comes from the comment count store. The storytelling
 * classification of the media sets both the width cap of the byline row and the counts on the
 * badge strip. A bookmark tap changes the post and the saves cache before it calls the caller's
 * save or unsave callback.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import api.comments.CommentCountStore
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.ShowFragmentEvent
import com.cyrorio.liketoknowit.compose.brands.ShowPublishedAt
import com.cyrorio.liketoknowit.compose.brands.viewmodels.BrandProfileVM
import com.cyrorio.liketoknowit.compose.comments.CommentSheet
import com.cyrorio.liketoknowit.compose.comments.CommentSheetVM
import com.cyrorio.liketoknowit.compose.comments.PostHeaderInfo
import com.cyrorio.liketoknowit.compose.followandmenubutton.FollowShareMenuButtonsComposable
import com.cyrorio.liketoknowit.compose.followandmenubutton.viewmodels.FollowButtonVM
import com.cyrorio.liketoknowit.compose.following.reactions.PostReactionVM
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.VideoContent
import com.cyrorio.liketoknowit.compose.postcard.BadgeVisibility
import com.cyrorio.liketoknowit.compose.postcard.PostCardBadgeStrip
import com.cyrorio.liketoknowit.compose.postcard.classifyKtorStorytelling
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.sales.ShowSale
import com.cyrorio.liketoknowit.compose.theme.LtkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.likes.ui.PostSavesCache
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.PublisherViewerFragment
import com.cyrorio.liketoknowit.publishers.blockprofile.BlockAndReportDialog
import com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker
import com.cyrorio.liketoknowit.publishers.blockprofile.ReportProfileOrPostDialog
import com.cyrorio.liketoknowit.publishers.blockprofile.ReportTarget
import com.cyrorio.liketoknowit.publishers.followers.FollowPublisherDelegate
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy
import com.cyrorio.liketoknowit.utilities.mappers.toLegacyLtkWithPublisher
import com.cyrorio.liketoknowit.wishcollection.api.applyToPostV3
import models.PostV3
import org.koin.compose.koinInject
import kotlin.math.max

/** Post hero with header overlays, the interactions bar and the comment, menu, bookmark and mentions sheets. */
@Composable
fun PostHeroWithInteractions(
    post: PostV3,
    publisher: Publisher,
    videoContent: VideoContent,
    postReactionVM: PostReactionVM,
    index: Int,
    width: Dp,
    onSharePost: () -> Unit,
    onSavePost: () -> Unit,
    onUnsavePost: () -> Unit,
    followPublisherDelegate: FollowPublisherDelegate?,
    publisherSelectionSource: String,
    ltkForReport: Ltk,
    /** Referring component passed on to the hero and to brand profile navigation. */
    referringComponent: String? = null,
    /** Whether taps on the hero are handled. */
    allowHeroClick: Boolean = true,
    onHeroLongPress: (() -> Unit)? = null,
    onHeroDoubleTap: (() -> Unit)? = null,
    pinVisibility: BadgeVisibility = BadgeVisibility.Hidden,
    storytellingVisibility: BadgeVisibility = BadgeVisibility.Visible,
    /** When false, the hero media and its overlays are not drawn. */
    showHeroMedia: Boolean = true,
    /** Opens the comment sheet when greater than zero. */
    openCommentsTrigger: Int = 0,
) {
    // These flags are remembered without keys, so they keep their values for as long as this call
    // site stays composed, even if a different post is passed in.
    val showCommentSheet = remember { mutableStateOf(false) }
    val showKebabMenu = remember { mutableStateOf(false) }
    val showMentionsSheet = remember { mutableStateOf(false) }
    val showBookmarkSheet = remember { mutableStateOf(false) }
    val showSavedVisibilitySheet = remember { mutableStateOf(false) }
    // Creator and brand mentions for the "In this post" drawer, without blocked profiles.
    val raw = post.mentions.takeIf { it.isNotEmpty() }
        ?: post.mentionsPayload
        ?: emptyList()
    // Non-empty mentions win over mentionsPayload. The profile type match ignores case, so "Brand"
    // passes, but an entry with a null or blank profileId is dropped. The list is not remembered,
    // so the blocked check runs again on each recomposition.
    val inThisPostMentions = raw
        .filter { m ->
            !m.profileId.isNullOrBlank() &&
                (m.profileType.equals("creator", ignoreCase = true) ||
                    m.profileType.equals("brand", ignoreCase = true))
        }
        .filter { m -> !ProfileBlocker.isBlocked(m.profileId) }

    // A missing profile or display name gives an empty string, so the byline Text shows nothing
    // rather than failing.
    val name = post.profile?.displayName.orEmpty()
    // Media objects and cover photos are keyed only by their list sizes. A change in their
    // contents that keeps the same sizes does not reclassify the post. Null ids are removed before
    // classifying, and the post is always classified as non-UGC.
    val storytellingClass = remember(post.id, post.mediaObjects.size, post.mediaObjectIds, post.coverPhotoIds, post.coverPhotos.size) {
        classifyKtorStorytelling(
            mediaObjects = post.mediaObjects,
            mediaObjectIds = post.mediaObjectIds?.filterNotNull(),
            coverPhotoIds = post.coverPhotoIds?.filterNotNull(),
            coverPhotos = post.coverPhotos,
            isUgc = false,
        )
    }
    val showHeroPager = storytellingClass.showPager
    // Storytelling posts cap the avatar and byline row to a fraction of the width; others stay unbounded.
    val metadataRowMaxWidth = remember(showHeroPager, width) {
        // For example, a 400dp hero caps the row at 400 × 0.52 = 208dp. A 250dp hero gives 130dp,
        // which is raised to the 150dp minimum. Dp.Unspecified makes widthIn apply no maximum.
        if (showHeroPager) {
            (width * METADATA_ROW_HORIZONTAL_FRACTION).coerceAtLeast(METADATA_ROW_MIN_WIDTH)
        } else {
            Dp.Unspecified
        }
    }
    // When false, only the hero box is skipped; the interactions bar and all the sheets below are
    // still composed.
    if (showHeroMedia) {
        // Children of this Box are drawn in order, so the gradient, header, kebab icon, corner
        // buttons, sale banner and badge strip each draw over the ones before them.
        Box(modifier = Modifier) {
            // The hero's own mute button and badge strip are turned off because this composable
            // draws its own versions at the bottom corners.
            ShowHero(
                videoContent = videoContent,
                index = index,
                post = post,
                width = width,
                startIndex = 0,
                allowPlayback = true,
                allowHeroClick = allowHeroClick,
                showMuteButton = false,
                showBadgeStrip = false,
                contentPadding = PaddingValues(0.dp),
                referringComponent = referringComponent,
                onHeroLongPress = onHeroLongPress,
                onHeroDoubleTap = onHeroDoubleTap,
            )
            // Gradient overlay on top of media
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.Black.copy(alpha = 0.4f),
                                Color.Transparent
                            )
                        )
                    )
            )
            // The sale banner below is also aligned TopStart, so when a sale exists the header is
            // pushed down to 38dp to sit under it instead of 10dp.
            val hasSaleForHeader = remember(post) {
                post.toLegacyLtkWithPublisher().saleForProducts != null
            }
            val followHeaderTopPadding = if (hasSaleForHeader) 38.dp else 10.dp
            // Rebuilt only when the profile id changes, so the publisher captured here is not
            // replaced if a different publisher arrives with the same profile id. A missing id
            // becomes an empty string. The view model starts as following and not the user's own
            // profile.
            val profileVm = remember(post.profile?.id) {
                ProfileVM(
                    profileId = post.profile?.id ?: "",
                    isFollowing = mutableStateOf(true),
                    isOwnProfile = mutableStateOf(false),
                    showBlockAndReport = mutableStateOf(false),
                    followButtonVM = FollowButtonVM.create(
                        profileId = post.profile?.id ?: "",
                        isFollowing = mutableStateOf(true),
                        reportCheck = mutableStateOf(false),
                        ownProfileCheck = mutableStateOf(false),
                        publisher = mutableStateOf(publisher),
                        style = "AVATAR_WITH_FOLLOW_BUTTON",
                        showMenuButton = false,
                    ),
                    post = post,
                )
            }
            // Anchored to the top-left of the hero, with a top padding that depends on whether a
            // sale banner is shown.
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 6.dp, top = followHeaderTopPadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Avatar with follow button and the byline, width-capped for storytelling posts.
                Row(
                    modifier = Modifier.widthIn(max = metadataRowMaxWidth),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Avatar and follow button, driven by the remembered profileVm.
                    FollowShareMenuButtonsComposable(profileVm = profileVm)
                    Spacer(modifier = Modifier.width(2.dp))
                    // Tapping the name or date posts a PublisherSelectedEvent on the main bus in
                    // consumer view mode, tagged with the caller's selection source.
                    Column(
                        modifier = Modifier.clickable {
                            MainBus.sBus.post(
                                PublisherSelectedEvent(
                                    publisher,
                                    publisherSelectionSource,
                                    viewMode = PublisherViewerFragment.ViewMode.CONSUMER,
                                ),
                            )
                        },
                    ) {
                        val textStyle = LtkThemeTypography.bodyMedium.mergeFontWeight(FontWeight.Bold)
                        Text(
                            text = name,
                            color = Color.White,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = textStyle,
                        )
                        // Always formatted as a video post, with white text and the post's
                        // location.
                        ShowPublishedAt(
                            publishedAt = post.publishedAt,
                            isPostTypeVideo = true,
                            textColor = Color.White,
                            padding = PaddingValues(0.dp),
                            location = post.location,
                        )
                    }
                }
            }

            // The tap only sets the flag; the kebab sheet itself is composed near the end of this
            // function.
            Image(
                painter = painterResource(R.drawable.ic_horizontal_option_more_menu),
                contentDescription = stringResource(id = R.string.more_options),
                modifier = Modifier
                    .UiTracking("btn_kebab_overlay")
                    .align(Alignment.TopEnd)
                    .padding(top = 12.dp, end = 12.dp)
                    .size(24.dp)
                    .clickable { showKebabMenu.value = true },
            )
            // Only media objects whose type is exactly "video" count, since the comparison is
            // case-sensitive. The result is remembered per post.
            val hasVideoForMute = remember(post) { post.mediaObjects.any { it.type == "video" } }
            if (hasVideoForMute) {
                HeroMuteButton(Modifier.align(Alignment.BottomEnd).padding(end = 12.dp, bottom = 12.dp))
            }
            // This flag also sets the start padding of the badge strip further down.
            val noMentions = inThisPostMentions.isEmpty()
            if (!noMentions) {
                HeroMentionButton(
                    modifier = Modifier.align(Alignment.BottomStart).padding(start = 12.dp, bottom = 12.dp),
                    onClick = { showMentionsSheet.value = true },
                )
            }
            // The post is converted once per post id, and the sale read from that conversion
            // decides whether the TopStart sale banner is shown.
            val legacyForHeader = remember(post.id) { post.toLegacyLtkWithPublisher() }
            val saleForHeader2 = remember(post.id) { legacyForHeader.saleForProducts }
            saleForHeader2?.let { sale ->
                Box(modifier = Modifier.align(Alignment.TopStart)) {
                    ShowSale(
                        ltk = legacyForHeader,
                        padding = PaddingValues(0.dp),
                        sale = sale,
                    )
                }
            }
            // The 46dp start padding clears the mention button: 12dp inset + 24dp button + 10dp
            // gap. Without the button, the strip takes the 12dp inset itself.
            PostCardBadgeStrip(
                pinnedAt = post.pinnedAt,
                mediaObjectCount = storytellingClass.consumableMediaCount,
                modifier = Modifier.align(Alignment.BottomStart)
                    .padding(start = if (!noMentions) 46.dp else 12.dp, bottom = 12.dp),
                coverPhotoCount = storytellingClass.coverPhotoCount,
                pinVisibility = pinVisibility,
                storytellingVisibility = storytellingVisibility,
            )
        }
    }

    // Like state is looked up per post id in the shared reaction view model, separately from the
    // bookmark state, which lives on the post.
    val vm = postReactionVM.stateFor(post.id)
    val isLiked by vm.isLiked.collectAsState()
    val likeCount by vm.likeCount.collectAsState()
    // The bookmark icon and the optimistic count changes below read these two post flows.
    val isSaved = post.hasLikedVideo.collectAsState().value
    val likesCount = post.likesCount.collectAsState().value
    val commentCountStore = koinInject<CommentCountStore>()
    // Computed once per post id: the post's own commentCount first, then the store's cached value,
    // then 0.
    val commentCountFallback = remember(post.id) {
        post.commentCount ?: commentCountStore.get(post.id) ?: 0
    }
    // The flow is remembered so that collectAsState does not subscribe again on every
    // recomposition. Until the flow emits, the fallback value is shown.
    val commentCountFlow = remember(post.id) { commentCountStore.observe(post.id) }
    val commentCount by commentCountFlow.collectAsState(initial = commentCountFallback)
    val postSavesCache = koinInject<PostSavesCache>()

    // Restarts each time the trigger value changes, so each new positive value opens the comment
    // sheet. Zero, or a repeat of the same value, does nothing.
    LaunchedEffect(openCommentsTrigger) {
        if (openCommentsTrigger > 0) {
            showCommentSheet.value = true
        }
    }

    // Applies the cached save state once, then again on each cache update that names this post.
    // The collection is cancelled and restarted when the post id changes.
    LaunchedEffect(post.id) {
        applyToPostV3(postSavesCache, post)
        postSavesCache.updates.collect { postId ->
            if (postId == post.id) {
                applyToPostV3(postSavesCache, post)
            }
        }
    }

    // The comment count shown here falls back to the computed value whenever the store's flow
    // gives null.
    PostInteractionsBar(
        isLiked = isLiked,
        likeCount = likeCount,
        commentCount = commentCount ?: commentCountFallback,
        onLikeClick = { postReactionVM.toggleReaction(post.id) },
        onCommentClick = {
            PostEngagementTracker.recordCommentSheetOpened(post.id)
            showCommentSheet.value = true
        },
        onShareClick = {
            PostEngagementTracker.recordShare(post.id)
            onSharePost()
        },
        onBookmarkClick = {
            val postId = post.id
            // Track the save intent before the save callbacks run.
            PostEngagementTracker.recordSave(postId, saved = !isSaved)
            if (isSaved) {
                // The count never goes below zero: 5 becomes 4, and 0 stays 0. The post flows are
                // updated first so the icon flips at once, then the cache (only for a non-blank
                // id), then the unsave callback.
                val optimisticCount = max(0, likesCount - 1)
                post.updateHasLikedVideo(false)
                post.updateLikesCount(optimisticCount)
                if (postId.isNotBlank()) {
                    postSavesCache.setOptimisticCount(postId, optimisticCount, false)
                }
                onUnsavePost()
            } else {
                // For example, 5 becomes 6, followed by the same order of post update, cache
                // update and save callback.
                val optimisticCount = likesCount + 1
                post.updateHasLikedVideo(true)
                post.updateLikesCount(optimisticCount)
                if (postId.isNotBlank()) {
                    postSavesCache.setOptimisticCount(postId, optimisticCount, true)
                }
                onSavePost()
            }
            if (!isSaved && BookmarkFirstUseHelper.shouldShow()) {
                // isSaved holds the value from before this tap, so this branch only runs when the
                // tap saved the post. The sheet is marked as shown before it opens, so it appears
                // on the first qualifying save only.
                BookmarkFirstUseHelper.markShown()
                showBookmarkSheet.value = true
            }
        },
        isBookmarked = isSaved,
    )

    // The view model is remembered inside this conditional, so closing the sheet discards it and
    // reopening builds a new one. Comment count changes from the sheet are written back onto the
    // post.
    if (showCommentSheet.value) {
        val commentVm = remember(post.id) {
            CommentSheetVM(
                postId = post.id,
                currentUserId = User.getCurrentUser()?.userId ?: "",
                onCommentCountChanged = { post.commentCount = it },
            )
        }
        CommentSheet(
            vm = commentVm,
            onDismiss = { showCommentSheet.value = false },
            headerInfo = PostHeaderInfo(
                post.caption,
                post.mentions,
                commentCount ?: commentCountFallback,
                likeCount,
            ),
        )
    }
    if (showKebabMenu.value) {
        // This video check is computed again on each recomposition while the menu is open, unlike
        // the remembered check used for the mute button.
        val hasVideo = post.mediaObjects.any { it.type == "video" }
        // The context is read here because the block and report dialogs are shown from click
        // callbacks, where composition locals cannot be read.
        val context = LocalContext.current
        PostCardKebabSheet(
            hasVideo = hasVideo,
            onBlock = {
                BlockAndReportDialog.showBlockDialog(context, publisher, followPublisherDelegate)
            },
            onReport = {
                ReportProfileOrPostDialog.showDialog(context, publisher, ltkForReport, ReportTarget.POST)
            },
            onDismiss = { showKebabMenu.value = false },
        )
    }

    // Viewing the profile clears the consumer profile tab's back stack before posting the event,
    // so the tab opens at its root. Choosing to update settings closes this sheet and opens the
    // saved-visibility sheet in its place.
    if (showBookmarkSheet.value) {
        BookmarkFirstUseSheet(
            onViewProfile = {
                TabScreen.clearTabBackstack(TabScreen.ConsumerProfile)
                MainBus.sBus.post(ShowFragmentEvent(TabScreen.ConsumerProfile))
            },
            onUpdateSettings = { showBookmarkSheet.value = false; showSavedVisibilitySheet.value = true },
            onDismiss = { showBookmarkSheet.value = false },
        )
    }

    // Only onDismiss clears this flag, so the sheet stays composed until it is dismissed.
    if (showSavedVisibilitySheet.value) {
        SavedVisibilitySheet(
            onConfirm = {},
            onDismiss = { showSavedVisibilitySheet.value = false },
        )
    }

    // The sheet gets the same filtered mentions as the hero button. A creator tap wraps the
    // converted profile in a Publisher and posts a selection event. A brand tap builds a fresh
    // BrandProfileVM and opens the brand screen. When no referring component was given,
    // "mentioned-profile-drawer" is used, while referringContentId is passed through even when it
    // is null.
    if (showMentionsSheet.value) {
        PostMentionsSheet(
            hero = post,
            mentions = inThisPostMentions,
            onDismiss = { showMentionsSheet.value = false },
            onCreatorClick = { profile ->
                MainBus.sBus.post(
                    PublisherSelectedEvent(
                        Publisher(profile.toLegacy()),
                        publisherSelectionSource,
                        viewMode = PublisherViewerFragment.ViewMode.CONSUMER,
                    ),
                )
            },
            onBrandClick = { summary ->
                val brandVm = BrandProfileVM(
                    brandId = mutableStateOf(summary.id),
                )
                ScreenNavigation.showBrandProfileScreen(
                    viewModel = brandVm,
                    prefill = summary,
                    referringComponent = referringComponent ?: "mentioned-profile-drawer",
                    referringContentId = referringComponent,
                )
            },
        )
    }
}

/** Width fraction of the hero used to cap the storytelling metadata row. */
private const val METADATA_ROW_HORIZONTAL_FRACTION = 0.52f
/**
 * The minimum only takes effect for heroes narrower than about 288dp, since 150 / 0.52 ≈ 288.5.
 */
private val METADATA_ROW_MIN_WIDTH = 150.dp

/** Hero "In this post" button: 24dp white disc with a profile icon. */
@Composable
private fun HeroMentionButton(modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The size is set before clickable, so the tap target is the 24dp disc. The tracking tag is
    // applied first, on the caller's modifier.
    Box(
        modifier = modifier
            .UiTracking("btn_post_mentions_overlay")
            .size(24.dp)
            .background(Color.White, shape = CircleShape)
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // A 14dp gray icon centred in the disc, labelled with the "in this post" string for
        // accessibility.
        Icon(
            painterResource(R.drawable.ic_icons_global_o_profile_inactive),
            contentDescription = stringResource(R.string.in_this_post),
            modifier = Modifier.size(14.dp),
            tint = Color.Gray,
        )
    }
}
