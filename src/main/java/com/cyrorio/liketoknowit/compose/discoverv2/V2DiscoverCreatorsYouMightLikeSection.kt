/*
 * Renders a horizontally scrolling carousel of recommended creators. Each card shows a header with
 * avatar, name, follower count and a follow toggle, then a row of three media thumbnails and an
 * optional footer. The section builds one player cache, sized from the device memory tier, and
 * hands it to every card. It releases that cache when it leaves composition. Cards learn whether
 * they are on screen from the list's visible indices and pass that down, so video thumbnails start
 * or pause playback through the cache, or through their own player when no cache is given. Taps
 * post selection events on the main bus.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.LikeIcons
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.memory.DeviceMemoryTier
import com.cyrorio.liketoknowit.app.memory.FullBleedVideoPresence
import com.cyrorio.liketoknowit.app.memory.MediaMemoryPolicy
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.discover.DiscoverDataVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.mappers.toPostV3
import com.cyrorio.liketoknowit.video.VideoPositionSync
import com.cyrorio.liketoknowit.video.createLtkRenderersFactory
import common.extensions.KotlinExtensions.nullIfBlank
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import models.PostV3
import models.flows.followinglistflow.FollowingListFlow
import timber.log.Timber

/**
 * Minimum gap between accepted taps on a card opened from the profile tab. The check is strict
 * less-than, so a tap 500 ms after an accepted one is dropped and a tap 900 ms or more later
 * passes. Video and hero thumbnails each keep their own last-tap time.
 */
private const val PROFILE_DISCOVER_VIDEO_TAP_DEBOUNCE_MS = 900L

/**
 * Fixed card width for carousel use; cards with useFullWidth fill their parent instead.
 */
private val cardWidth = 300.dp
private val avatarSize = 48.dp
/**
 * Shared by video, hero and placeholder tiles, so every slot in a row has the same height whatever
 * its kind.
 */
private val thumbnailHeight = 120.dp

/**
 * Reads the cap for this device's memory tier from the policy; the section passes the same value
 * as both numeric arguments when it builds the cache.
 */
private fun discoverCarouselDecoderCap(context: Context): Int =
    MediaMemoryPolicy.discoverCarouselDecoderCap(DeviceMemoryTier.from(context))

/**
 * Reads the view model's current creators list and tracking section and delegates to the
 * list-based overload below.
 */
@Composable
fun V2DiscoverCreatorsYouMightLikeSection(state: DiscoverDataVM) {
    V2DiscoverCreatorsYouMightLikeSection(
        creators = state.v2DiscoverRecommendedCreators.value,
        section = state.uiTrackingSection
    )
}

@Composable
fun V2DiscoverCreatorsYouMightLikeSection(
    creators: List<CreatorWithPosts>,
    section: String
) {
    // Returns before the player cache is remembered, so an empty list composes nothing and
    // allocates no players.
    if (creators.isEmpty()) return

    val context = LocalContext.current
    // Remembered without keys, so the cache is built once each time the section enters composition
    // and survives recompositions and later changes to the creator list.
    val playerCache = remember {
        val cap = discoverCarouselDecoderCap(context)
        CarouselPlayerCache(context, cap, cap)
    }
    // Keyed on Unit, so disposal happens only when the whole section leaves composition; at that
    // point every player held by the cache is released.
    DisposableEffect(Unit) {
        onDispose { playerCache.releaseAll() }
    }

    // When a full-bleed video becomes active, the section tells the cache to release its players.
    // When the flag turns false again, nothing happens here; the thumbnails' own effects, which
    // are also keyed on this flag, call play again for visible cards.
    val fullBleedVideoActive by FullBleedVideoPresence.isActive.collectAsState()
    LaunchedEffect(fullBleedVideoActive) {
        if (fullBleedVideoActive) {
            playerCache.releasePlayersKeepingCacheAlive()
        }
    }

    // The "data" attribute is a stringified map, so its value reads
    // "{data-discover-surface=discover_plus}".
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(RunwayColors.baseWhite)
            .padding(vertical = 8.dp)
            .UiTracking(
                testTag = "V2DiscoverCreatorsYouMightLike",
                trackingAttrs = mapOf("type" to "Section", "value" to "${section}", "data" to "${mapOf("data-discover-surface" to "discover_plus")}")
            )
    ) {
        Text(
            text = stringResource(R.string.discover_v2_creators_title),
            color = TextColors.stronger,
            style = RunwayTypography.subtitle2,
            modifier = Modifier.padding(horizontal = 16.dp)
        )
        Text(
            text = stringResource(R.string.discover_v2_creators_subtitle),
            color = TextColors.weak,
            style = RunwayTypography.caption2,
            modifier = Modifier
                .padding(top = 4.dp)
                .padding(horizontal = 16.dp)
        )

        // Indices of the cards currently on screen; only those cards play video.
        val listState = rememberLazyListState()
        // derivedStateOf makes readers recompose only when the set of visible indices changes, not
        // on every scroll pixel. Example: scrolling from {0, 1} to {1, 2} flips isVisible for
        // cards 0 and 2 only.
        val visibleIndices by remember {
            derivedStateOf { listState.layoutInfo.visibleItemsInfo.map { it.index }.toSet() }
        }

        // Logs once if the carousel is measured with items but reports no visible items.
        var visibilityRaceLogged by remember { mutableStateOf(false) }
        // Keyed on listState and creators.size, so a size change restarts the watcher. The
        // remembered flag stops it from logging again once it has fired.
        LaunchedEffect(listState, creators.size) {
            if (visibilityRaceLogged) return@LaunchedEffect
            // Emits a triple of total items, viewport width and visible count on each layout
            // change, and drops repeats. firstOrNull suspends until a layout has items but no
            // visible entries, such as (5, 0, 0), then completes. If that never happens, it waits
            // until the effect is cancelled.
            snapshotFlow {
                val info = listState.layoutInfo
                Triple(info.totalItemsCount, info.viewportSize.width, info.visibleItemsInfo.size)
            }
                .distinctUntilChanged()
                .firstOrNull { (total, _, visible) -> total > 0 && visible == 0 }
                ?.let { (total, vw, _) ->
                    visibilityRaceLogged = true
                    // Only logs; card visibility still comes from visibleIndices whatever happens
                    // here.
                    Timber.w(
                        "ANDROID-1553: Discover Creators carousel visibleItemsInfo empty " +
                            "after first measure (totalItems=$total, viewportWidth=$vw) " +
                            "— lazy-visibility race fallback engaged"
                    )
                }
        }

        // Fixed 232 dp height with start padding only, so there is no extra space after the last
        // card.
        LazyRow(
            contentPadding = PaddingValues(start = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            modifier = Modifier
                .fillMaxWidth()
                .height(232.dp)
                .padding(top = 12.dp),
            state = listState
        ) {
            // The key joins index and profile id, so the same creator appearing twice still gets
            // distinct keys. Because the index is part of the key, inserting an item near the
            // front changes the keys of every later item, and their remembered state, such as tap
            // times and per-thumbnail players, is rebuilt.
            itemsIndexed(
                creators,
                key = { index, creator -> "${index}_${creator.publisher.profile.id}" }
            ) { index, creator ->
                DiscoverRecommendedCreatorCard(
                    index = index,
                    creatorWithPosts = creator,
                    section = section,
                    isVisible = index in visibleIndices,
                    playerCache = playerCache
                )
            }
        }
    }
}

/**
 * Also usable outside the carousel: callers can fill the width, change the test tag prefix,
 * replace the footer, change the padding, mark profile-tab origin, or omit the cache. Without a
 * cache, each video thumbnail builds and owns its own ExoPlayer.
 */
@Composable
fun DiscoverRecommendedCreatorCard(
    index: Int,
    creatorWithPosts: CreatorWithPosts,
    section: String,
    isVisible: Boolean,
    modifier: Modifier = Modifier,
    useFullWidth: Boolean = false,
    testTagPrefix: String = "V2DiscoverCreatorCard",
    footerBelowThumbnails: (@Composable () -> Unit)? = null,
    cardPadding: PaddingValues = PaddingValues(16.dp),
    fromProfileTabDiscoverRecommendedCreators: Boolean = false,
    playerCache: CarouselPlayerCache? = null
) {
    val publisher = creatorWithPosts.publisher
    val profile = publisher.profile
    // Falls back from displayName to blogName, then to an empty string, which also becomes the
    // avatar's content description.
    val displayName = profile.displayName ?: profile.blogName ?: ""
    // At most three recent posts reach the thumbnail builder, matching the three slots in the row.
    val recentPosts = creatorWithPosts.recentPosts.take(3)
    val newFollowers = creatorWithPosts.newFollowersSimilarToYou
    // The button label follows this collected state; the click handler only calls follow or
    // unfollow and never sets the state itself.
    val isFollowing by profile.followerFlow.isFollowing.collectAsState()

    Column(
        modifier = modifier
            .then(if (useFullWidth) Modifier.fillMaxWidth() else Modifier.width(cardWidth))
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, TextColors.weak.copy(alpha = 0.15f), RoundedCornerShape(16.dp))
            .background(RunwayColors.baseWhite)
            .clickable {
                // A tap on the card body selects the publisher. Video overlays and hero tiles have
                // their own clickables that take taps inside them, while placeholders do not, so
                // taps on a placeholder reach this handler.
                MainBus.sBus.post(PublisherSelectedEvent(publisher))
            }
            .UiTracking(
                testTag = "${testTagPrefix}_$index",
                trackingAttrs = mapOf("type" to "Card", "value" to "${section}")
            )
            .padding(cardPadding)
    ) {
        // Creator header: avatar + name + follower count + follow button
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            // Avatar
            AsyncImage(
                model = profile.avatarUrl,
                contentDescription = displayName,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(avatarSize)
                    .clip(CircleShape)
                    .background(TextColors.weak.copy(alpha = 0.12f))
            )
            Spacer(Modifier.width(12.dp))

            // Name + follower count stacked vertically, centered within avatar height
            Column(
                modifier = Modifier
                    .weight(1f)
                    .height(avatarSize),
                verticalArrangement = Arrangement.Center
            ) {
                Text(
                    text = displayName,
                    color = TextColors.stronger,
                    style = RunwayTypography.body1,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Zero or negative counts hide the line completely, so the empty branch of
                // formatFollowerCount is not reached from here.
                if (creatorWithPosts.followerCount > 0) {
                    Text(
                        text = formatFollowerCount(creatorWithPosts.followerCount),
                        color = TextColors.weak,
                        style = RunwayTypography.subtitle3,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            Spacer(Modifier.width(8.dp))

            // Follow button
            FollowButton(
                isFollowing = isFollowing,
                onClick = {
                    if (isFollowing) {
                        // The branch uses isFollowing as it was at the last recomposition to
                        // choose between unfollow and follow.
                        FollowingListFlow.unfollow(profile.id)
                    } else {
                        FollowingListFlow.follow(profile.id)
                    }
                }
            )
        }

        Spacer(Modifier.height(12.dp))

        // 3 thumbnails: videos first, then fallback-only covers, then empty placeholders.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            // Example: two recent posts and five fallback posts give [Video, Video, HeroImage]; no
            // recent posts and one fallback post give [HeroImage, Placeholder, Placeholder].
            // Recent posts always become Video items, and CreatorVideoThumbnail falls back to a
            // static tile when a post has no video URL.
            val thumbnails = buildThumbnailList(recentPosts, creatorWithPosts.fallbackPosts, 3)
            thumbnails.forEachIndexed { position, item ->
                when (item) {
                    is ThumbnailItem.Video -> {
                        // Example: the card at index 2, slot 1, gets priority 7, so earlier cards
                        // and slots get lower numbers.
                        CreatorVideoThumbnail(
                            lwp = item.lwp,
                            modifier = Modifier.weight(1f),
                            isVisible = isVisible,
                            fromProfileTabDiscoverRecommendedCreators = fromProfileTabDiscoverRecommendedCreators,
                            playerCache = playerCache,
                            // Position of this thumbnail across the whole carousel.
                            spatialPriority = (index * 3 + position)
                        )
                    }
                    is ThumbnailItem.HeroImage -> {
                        CreatorHeroThumbnail(
                            lwp = item.lwp,
                            modifier = Modifier.weight(1f),
                            fromProfileTabDiscoverRecommendedCreators = fromProfileTabDiscoverRecommendedCreators
                        )
                    }
                    is ThumbnailItem.Placeholder -> {
                        // A loading creator gets a breathing tile; otherwise the tile is static.
                        ThumbnailPlaceholder(
                            modifier = Modifier.weight(1f),
                            isLoading = creatorWithPosts.isLoading
                        )
                    }
                }
            }
        }

        // A supplied footer replaces the similar-followers line entirely. Without one, that line
        // appears only when the count is above zero.
        if (footerBelowThumbnails != null) {
            footerBelowThumbnails()
        } else {
            if (newFollowers > 0) {
                Spacer(Modifier.height(12.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(LikeIcons.getFilled()),
                        contentDescription = null,
                        tint = TextColors.weak,
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = stringResource(R.string.discover_v2_new_followers_similar, newFollowers),
                        color = TextColors.weak,
                        style = RunwayTypography.subtitle3
                    )
                }
            }
        }
    }
}

@Composable
private fun FollowButton(
    isFollowing: Boolean,
    onClick: () -> Unit
) {
    // Both labels are resolved on every composition, so the hidden sizer always uses the
    // "following" text whichever state is shown.
    val followText = stringResource(R.string.follow)
    val followingText = stringResource(R.string.following)
    val buttonText = if (isFollowing) followingText else followText

    // An invisible "following" button sits underneath as a sizer, so the visible
    // button keeps the same size for both labels.
    Box(contentAlignment = Alignment.TopStart) {
        // Alpha 0 hides it, cleared semantics keep accessibility services from announcing it, and
        // enabled = false stops it from reacting to clicks. The Box takes the larger of the two
        // buttons' sizes and centres the visible one in it.
        LTKButton(
            text = followingText,
            onClick = {},
            style = LTKButtonStyle.BrandBlueLight,
            size = LTKButtonSize.Small,
            shape = LTKButtonShape.Pill,
            modifier = Modifier
                .alpha(0f)
                .clearAndSetSemantics {},
            enabled = false
        )
        // Declared second, so it draws on top of the sizer and gets the taps.
        LTKButton(
            text = buttonText,
            onClick = onClick,
            style = if (isFollowing) LTKButtonStyle.BrandBlueLight else LTKButtonStyle.BrandBlue,
            size = LTKButtonSize.Small,
            shape = LTKButtonShape.Pill,
            modifier = Modifier.align(Alignment.Center)
        )
    }
}

@Composable
private fun formatFollowerCount(count: Int): String {
    // Example: 1,240,000 gives "1.2" for the millions string, 15,600 gives "15.6" for the
    // thousands string, and 742 passes the raw count. The one-decimal text uses the default
    // locale, so the decimal separator can differ by device.
    return when {
        count >= 1_000_000 ->
            stringResource(R.string.discover_v2_followers_millions, "%.1f".format(count / 1_000_000.0))
        count >= 1_000 ->
            stringResource(R.string.discover_v2_followers_thousands, "%.1f".format(count / 1_000.0))
        count > 0 ->
            stringResource(R.string.discover_v2_followers_count, count)
        else -> ""
    }
}

/**
 * Returns null when the post has no usable video media id, when no media object matches that id,
 * or when the match has no usable CDN URL; otherwise it returns that URL.
 */
fun getVideoUrl(lwp: LtkWithPublisher): String? {
    return lwp.ltk.videoMediaId
        ?.nullIfBlank()
        ?.let { videoId -> Ltk.findMediaObject(lwp.mediaObjects, videoId)?.mediaCdnUrl?.nullIfBlank() }
}

/**
 * Outside the carousel, spatialPriority defaults to Int.MAX_VALUE; it only reaches the cache's
 * play call.
 */
@Composable
fun CreatorVideoThumbnail(
    lwp: LtkWithPublisher,
    modifier: Modifier = Modifier,
    isVisible: Boolean = true,
    fromProfileTabDiscoverRecommendedCreators: Boolean = false,
    playerCache: CarouselPlayerCache? = null,
    spatialPriority: Int = Int.MAX_VALUE
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Recomputed on every composition; when it is null, only the static fallback at the end is
    // drawn.
    val videoUrl = getVideoUrl(lwp)
    val ltkId = lwp.ltk.id
    // Time of the last accepted tap, used for the debounce on profile-tab taps.
    var lastVideoTapMs by remember(ltkId) { mutableLongStateOf(0L) }
    // Keyed on ltkId, like in CreatorHeroThumbnail.
    val thumbnailUrl = remember(ltkId) { resolveCreatorThumbnailUrl(lwp) }

    // Compute the PostV3 once per post and reuse it for taps.
    val sourcePostV3 = remember(ltkId) { lwp.toPostV3() }

    // Diagnostic only and keyed on ltkId. It logs at debug level when a video post has no video
    // URL and lacks either cover photo ids or cover photos.
    LaunchedEffect(ltkId) {
        if (videoUrl == null) {
            val hasCoverPhotoIds = lwp.ltk.coverPhotoIds?.isNotEmpty() == true
            val hasCoverPhotos = lwp.coverPhotos?.isNotEmpty() == true
            val hasHeroImage = lwp.ltk.heroImage?.isNotEmpty() == true
            val mediaObjectCount = lwp.mediaObjects?.size ?: 0
            if (!hasCoverPhotoIds || !hasCoverPhotos) {
                Timber.d(
                    "ANDROID-1505: creator carousel video fallback missing better image hints " +
                        "(ltkId=%s, coverPhotoIds=%b, coverPhotos=%b, heroImage=%b, resolvedImage=%b, mediaObjects=%d)",
                    lwp.ltk.id ?: "unknown",
                    hasCoverPhotoIds,
                    hasCoverPhotos,
                    hasHeroImage,
                    thumbnailUrl != null,
                    mediaObjectCount
                )
            }
        }
    }

    if (videoUrl != null) {
        // In cached mode the cache owns the ExoPlayer; otherwise each
        // thumbnail owns its own per-composable instance.
        val player = remember(videoUrl, playerCache) {
            // In cached mode this is null and all player calls go to the cache. Otherwise the
            // player is muted, loops its single item and is prepared but not started; the
            // visibility effect below decides when it plays.
            if (playerCache != null) null else ExoPlayer.Builder(context)
                .setRenderersFactory(createLtkRenderersFactory(context))
                .build()
                .apply {
                    volume = 0f
                    repeatMode = Player.REPEAT_MODE_ONE
                    playWhenReady = false
                    setMediaItem(MediaItem.fromUri(videoUrl))
                    prepare()
                }
        }
        // Keyed on the remembered player, so a URL change releases the old instance. In cached
        // mode the player is null and nothing is released here.
        DisposableEffect(player) {
            onDispose { player?.release() }
        }
        // The thumbnail stays on top of the player until the first frame renders.
        var firstFrameShown by remember(videoUrl) { mutableStateOf(false) }
        // One listener instance per URL lets update remove it from the previously bound player
        // before attaching it to the new one.
        val renderedListener = remember(videoUrl) {
            object : Player.Listener {
                override fun onRenderedFirstFrame() {
                    firstFrameShown = true
                }
            }
        }

        val fullBleedVideoActive by FullBleedVideoPresence.isActive.collectAsState()
        // Example: a card scrolled off screen flips isVisible to false and pauses its URL. An
        // active full-bleed video pauses playback even for visible cards, and playback resumes
        // once the flag clears.
        LaunchedEffect(isVisible, videoUrl, spatialPriority, playerCache, fullBleedVideoActive) {
            if (isVisible && !fullBleedVideoActive) {
                if (playerCache != null) playerCache.play(videoUrl, spatialPriority) else player?.play()
            } else {
                if (playerCache != null) playerCache.pause(videoUrl) else player?.pause()
            }
        }
        // Lifecycle observer: in cached mode the cache pauses/resumes per URL;
        // otherwise the local player is paused directly. Resume is skipped if
        // the card is no longer visible.
        val isVisibleResume = rememberUpdatedState(isVisible)
        val spatialPriorityState = rememberUpdatedState(spatialPriority)
        DisposableEffect(lifecycleOwner, videoUrl) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> {
                        // On pause, playback stops whatever the visibility; on resume, it restarts
                        // only for cards that are still visible.
                        if (playerCache != null) playerCache.pause(videoUrl) else player?.pause()
                    }
                    Lifecycle.Event.ON_RESUME -> if (isVisibleResume.value) {
                        if (playerCache != null) playerCache.play(videoUrl, spatialPriorityState.value) else player?.play()
                    }
                    else -> Unit
                }
            }
            // The observer is removed on dispose, so a changed URL or owner never leaves a stale
            // observer driving an old player.
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }

        // Layer ordering: player at the bottom, thumbnail mask above it,
        // tap-capturing overlay on top.
        Box(
            modifier = modifier.height(thumbnailHeight)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White),
            contentAlignment = Alignment.TopStart
        ) {
            // Layer 1 (bottom): the video player view.
            AndroidView(
                factory = { ctx ->
                    val view = LayoutInflater.from(ctx)
                        .inflate(R.layout.discover_creator_carousel_player_view, null, false) as PlayerView
                    view.isClickable = false
                    view.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    view
                },
                update = { view ->
                    // In cached mode, bind whatever player the cache holds for this URL.
                    val target = playerCache?.getOrCreate(videoUrl) ?: player ?: return@AndroidView
                    view.player?.removeListener(renderedListener)
                    view.player = target
                    target.addListener(renderedListener)
                    // The listener only fires on transitions, so a player that was
                    // already READY before binding is marked here.
                    if (target.playbackState == Player.STATE_READY) {
                        // Marks the first frame as shown immediately, which removes the mask for a
                        // reused player that is already ready.
                        firstFrameShown = true
                    }
                },
                modifier = Modifier.matchParentSize()
            )
            // Mask overlay: thumbnail (or light-grey tile if there is no image)
            // covers the player until the first frame renders.
            if (!firstFrameShown) {
                // A grey base tile comes first so there is still a cover when the thumbnail URL is
                // null or the image has not loaded yet.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .background(TextColors.weak.copy(alpha = 0.12f))
                )
                if (thumbnailUrl != null) {
                    AsyncImage(
                        model = thumbnailUrl,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .matchParentSize()
                            .clip(RoundedCornerShape(8.dp))
                    )
                }
            }
            // Capture-all-taps overlay above the player view. Taps from the
            // profile tab are debounced by PROFILE_DISCOVER_VIDEO_TAP_DEBOUNCE_MS.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clickable {
                        if (fromProfileTabDiscoverRecommendedCreators) {
                            val now = SystemClock.elapsedRealtime()
                            if (now - lastVideoTapMs < PROFILE_DISCOVER_VIDEO_TAP_DEBOUNCE_MS) {
                                return@clickable
                            }
                            lastVideoTapMs = now
                        }
                        // Prefers the cache's player for this URL and falls back to the local one.
                        // If neither exists, position 0 is saved.
                        val tappedPlayer = playerCache?.peek(videoUrl) ?: player
                        // The position is saved under the video URL before the pause and the
                        // selection event.
                        VideoPositionSync.save(videoUrl, tappedPlayer?.currentPosition ?: 0L)
                        tappedPlayer?.pause()
                        creatorVideoTap(fromProfileTabDiscoverRecommendedCreators, lwp, sourcePostV3)
                    }
            )
        }
    } else {
        // Fallback to static thumbnail
        CreatorHeroThumbnail(lwp, modifier, fromProfileTabDiscoverRecommendedCreators)
    }
}

@Composable
private fun ThumbnailPlaceholder(modifier: Modifier = Modifier, isLoading: Boolean = false) {
    // The transition exists only while loading. Alpha moves between 0.08 and 0.22 over 900 ms each
    // way. The static 0.12 matches the grey used behind the other tiles.
    val alpha = if (isLoading) {
        val transition = rememberInfiniteTransition(label = "DiscoverThumbnailBreath")
        transition.animateFloat(
            initialValue = 0.08f,
            targetValue = 0.22f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 900, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse
            ),
            label = "DiscoverThumbnailBreathAlpha"
        ).value
    } else {
        0.12f
    }

    Box(
        modifier = modifier
            .height(thumbnailHeight)
            .clip(RoundedCornerShape(8.dp))
            .background(TextColors.weak.copy(alpha = alpha))
    )
}

/**
 * Build a thumbnail row: video posts first, then fallback posts to fill remaining slots.
 * Returns exactly [count] items — leftover slots are empty placeholders.
 */
fun buildThumbnailList(
    videoPosts: List<LtkWithPublisher>,
    fallbackPosts: List<LtkWithPublisher>,
    count: Int
): List<ThumbnailItem> {
    // count must not be negative, because take rejects negative sizes. A count of 0 returns an
    // empty list.
    val items = mutableListOf<ThumbnailItem>()
    videoPosts.take(count).forEach { items.add(ThumbnailItem.Video(it)) }
    // Video posts can use up every slot, leaving nothing for fallback posts.
    val remaining = count - items.size
    if (remaining > 0) {
        fallbackPosts.take(remaining).forEach { items.add(ThumbnailItem.HeroImage(it)) }
    }
    // Pads with the shared Placeholder object until the list reaches count.
    while (items.size < count) {
        items.add(ThumbnailItem.Placeholder)
    }
    return items
}

@Composable
fun CreatorHeroThumbnail(
    lwp: LtkWithPublisher,
    modifier: Modifier = Modifier,
    fromProfileTabDiscoverRecommendedCreators: Boolean = false
) {
    val ltkId = lwp.ltk.id
    // Time of the last accepted tap, used for the debounce on profile-tab taps.
    var lastHeroTapMs by remember(ltkId) { mutableLongStateOf(0L) }
    // Keyed on the same id as ltkId, so the PostV3 and the URL are rebuilt only when the post
    // changes.
    val sourcePostV3 = remember(lwp.ltk.id) { lwp.toPostV3() }
    val thumbnailUrl = remember(lwp.ltk.id) { resolveCreatorThumbnailUrl(lwp) }

    // Logs a warning with the available image hints when no URL resolves. The tile then stays a
    // plain grey box that can still be tapped.
    LaunchedEffect(lwp.ltk.id) {
        if (thumbnailUrl == null) {
            val coverPhotoIds = lwp.ltk.coverPhotoIds
            val coverPhotos = lwp.coverPhotos
            val heroImage = lwp.ltk.heroImage
            val mediaObjects = lwp.mediaObjects
            Timber.w(
                "ANDROID-1553: CreatorHeroThumbnail resolved null URL " +
                    "(ltkId=${lwp.ltk.id}, profileId=${lwp.ltk.publisherId}, " +
                    "coverPhotoIds=${coverPhotoIds?.size ?: 0}, " +
                    "coverPhotos=${coverPhotos?.size ?: 0}, " +
                    "heroImageBlank=${heroImage.isNullOrBlank()}, " +
                    "mediaObjects=${mediaObjects?.size ?: 0})"
            )
        }
    }

    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
            .height(thumbnailHeight)
            .clip(RoundedCornerShape(8.dp))
            .background(TextColors.weak.copy(alpha = 0.12f))
            .clickable {
                // Debounce state belongs to this tile, separate from any video thumbnail's state.
                if (fromProfileTabDiscoverRecommendedCreators) {
                    val now = SystemClock.elapsedRealtime()
                    if (now - lastHeroTapMs < PROFILE_DISCOVER_VIDEO_TAP_DEBOUNCE_MS) {
                        return@clickable
                    }
                    lastHeroTapMs = now
                }
                creatorHeroTap(fromProfileTabDiscoverRecommendedCreators, lwp, sourcePostV3)
            }
    ) {
        if (thumbnailUrl != null) {
            AsyncImage(
                model = thumbnailUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .matchParentSize()
                    .clip(RoundedCornerShape(8.dp))
            )
        }
    }
}

/**
 * Logs the tracking event, builds an LtkSelectedEvent carrying the profile-tab flag and
 * logMissedView, attaches the PostV3 that was built once per post, and posts it on the main bus.
 */
private fun creatorHeroTap(
    fromProfile: Boolean,
    publisher: LtkWithPublisher,
    sourcePostV3: PostV3
) {
    Eventing.logTrackingEvent("discover-post-feed")
    val tappedEvent = LtkSelectedEvent(
        publisher,
        fromProfileTabDiscoverRecommendedCreators = fromProfile,
        logMissedView = true
    )
    tappedEvent.sourcePostV3 = sourcePostV3
    MainBus.sBus.post(tappedEvent)
}

/**
 * Follows the same sequence for video taps. By the time it runs, the caller has already saved the
 * playback position and paused the player.
 */
private fun creatorVideoTap(
    fromProfile: Boolean,
    publisher: LtkWithPublisher,
    sourcePostV3: PostV3
) {
    Eventing.logTrackingEvent("discover-post-feed")
    val tappedEvent = LtkSelectedEvent(
        publisher,
        fromProfileTabDiscoverRecommendedCreators = fromProfile,
        logMissedView = true
    )
    tappedEvent.sourcePostV3 = sourcePostV3
    MainBus.sBus.post(tappedEvent)
}
