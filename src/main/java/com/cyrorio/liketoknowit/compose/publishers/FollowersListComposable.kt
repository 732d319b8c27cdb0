/*
 * Renders creators the user follows in two forms: a grid of creator cards driven by a
 * CreatorsScreenVM, and lazy-list items for the consumer profile Following tab. The grid keeps the
 * VM's pull-to-refresh flag in step with scrolling, reports when the end of the list changes, and
 * honours scroll-to-top requests. The profile items choose loading, content, search-empty, empty
 * or error content from the VM's integer page state. Each profile row fetches its follower count
 * lazily through a shared FollowerCountCache, using tryAcquire and release around the request. The
 * search filter and label helpers are plain functions applied to Publisher data before it reaches
 * these composables.
 */
package com.cyrorio.liketoknowit.compose.publishers

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import coil.size.Dimension
import coil.size.Size
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerProfileSelfEmptyState
import com.cyrorio.liketoknowit.compose.creatorshops.MeetCreatorsCardComposable
import com.cyrorio.liketoknowit.compose.publishers.debug.CreatorAuditTrace
import com.cyrorio.liketoknowit.compose.publishers.viewmodels.CreatorsScreenVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTextSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.publishers.blockprofile.BlockAndReportDialog
import com.cyrorio.liketoknowit.publishers.blockprofile.ReportTarget
import com.cyrorio.liketoknowit.publishers.followers.FollowerCountCache
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MathUtils
import com.cyrorio.liketoknowit.utilities.ShareUtilities
import common.api.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject
import timber.log.Timber

/**
 * Grid screen of followed creators backed by the VM's gridState, followers list and flags;
 * onBottomReached is passed through to checkBottomReached whenever the grid's ability to scroll
 * forward changes.
 */
@Composable
fun FollowersListComposable(state: CreatorsScreenVM, onBottomReached: () -> Unit = {}) {
    // Keyed on Unit, so the audit mark is recorded once each time this composable enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        CreatorAuditTrace.mark(CreatorAuditTrace.Phase.FOLLOWERS_LIST_ENTER)
    }
    // Wrapping the offset in derivedStateOf lets it serve as a LaunchedEffect key, so the refresh
    // effect below restarts whenever the offset changes.
    val topGridItemScrollOffset = remember { derivedStateOf { state.gridState.firstVisibleItemScrollOffset } }

    // Read during composition so that the scroll flag becomes a key of the effect below and
    // restarts it when scrolling starts or stops.
    val isScrollInProgress = state.gridState.isScrollInProgress
    // Disables pull-to-refresh while the grid is moving and turns it back on when the offset
    // returns to zero, so a drag meant for scrolling does not start a refresh.
    LaunchedEffect(isScrollInProgress, topGridItemScrollOffset.value) {
        if (state.gridState.isScrollInProgress && state.isPullToRefreshActive.value) {
            // don't allow refresh while scrolling
            state.isPullToRefreshActive.value = false
        }
        // firstVisibleItemScrollOffset is the offset inside the first visible item, so it is zero
        // at the very top and also whenever a row's top edge lines up exactly with the viewport.
        if (topGridItemScrollOffset.value == 0 && !state.isPullToRefreshActive.value) {
            state.isPullToRefreshActive.value = true
        }
    }

    LtkTheme {
        // Two columns by default; a single column when useIosProfileFollowersListLayout is true.
        LazyVerticalGrid(
            columns = GridCells.Fixed(if (!state.useIosProfileFollowersListLayout.value) 2 else 1),
            modifier = Modifier
                .padding(start = 12.dp, end = 12.dp),
            state = state.gridState,
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // One card per follower, indexed straight into state.followers, so the list must not
            // shrink between counting and reading an index.
            items(state.followers.size) { index ->
                CreatorDetailCell(state.followers[index], state.onFollowerSelected)

            }
            // Trailing item spanning two columns, which is the full width in the default layout.
            item(span = { GridItemSpan(2) }) {
                Column {
                    // The Meet Creators card appears only after all shops are loaded; before that
                    // the trailing item is an empty Column.
                    if (state.areAllShopsLoaded.value) {
                        MeetCreatorsCardComposable(state.onEmptyStateActionButtonClicked)
                        Spacer(Modifier.height(16.dp))
                    }

                }
            }
        }

        // canScrollForward turns false once the last item is fully visible; each change restarts
        // the effect and calls checkBottomReached again.
        val canScrollForward = state.gridState.canScrollForward
        LaunchedEffect(canScrollForward) {
            checkBottomReached(state, onBottomReached)
        }
        // The effect enters composition when the flag turns true and runs once; it runs again only
        // after the flag turns false and then true again.
        if (state.scrollToTopRequested.value) {
            LaunchedEffect(Unit) {
                resetScrollToTop(state)
            }
        }
    }
}

/** Client-side filter for followed creators on the consumer profile. */
internal fun filterConsumerProfileCreatorsBySearch(
    followers: List<Publisher>,
    rawQuery: String,
): List<Publisher> {
    // Surrounding spaces are dropped, so a query of "  Ann " matches a displayName of "Joanna".
    val query = rawQuery.trim().lowercase()
    // A blank or whitespace-only query returns the input list itself, unfiltered.
    if (query.isEmpty()) return followers
    // A follower is kept when any non-null name field contains the query; null fields are skipped,
    // and a follower whose four fields are all null never matches a non-empty query.
    return followers.filter { follower ->
        sequenceOf(
            follower.profile.blogName,
            follower.profile.displayName,
            follower.profile.instagramName,
            follower.profile.fullName,
        )
            .filterNotNull()
            .any { it.contains(query, ignoreCase = true) }
    }
}

/**
 * Primary label for a followed creator row.
 * Display name is preferred; blog name, Instagram handle and full name are fallbacks.
 */
@Suppress("DEPRECATION")
internal fun consumerProfileFollowedCreatorPrimaryLabel(profile: ProfileLegacy): String =
    profile.displayName?.takeIf { it.isNotBlank() }
        ?: profile.blogName?.takeIf { it.isNotBlank() }
        ?: profile.instagramName?.takeIf { it.isNotBlank() }
        ?: profile.fullName
        ?: ""

/**
 * Creator list for the consumer profile Following tab.
 * Search filtering is applied by callers, which pass the result as [filteredFollowers].
 *
 * [peerDisplayName] is non-null when viewing another consumer's profile.
 */
fun LazyListScope.followersConsumerProfileTabItems(
    state: CreatorsScreenVM,
    filteredFollowers: List<Publisher>,
    searchQuery: String,
    /** When non-null, viewing a peer profile; the empty state then names that peer. */
    peerDisplayName: String? = null,
) {
    // Page state codes: 1 is loading, 2 is content, 3 is error; any other value adds no items at
    // all.
    when (state.pageState.value) {
        // loading
        1 -> {
            item(key = "profile_creators_loading") {
                loadingPlaceholder()
            }
        }
        // content
        2 -> {
            // Tests the unfiltered list, so a search that hides everyone shows the search-empty
            // placeholder rather than the "not following anyone" empty state.
            if (state.followers.isNotEmpty()) {
                // With a blank query and an empty filtered list, the else branch runs and adds
                // zero rows, followed only by the Meet Creators item.
                if (filteredFollowers.isEmpty() && searchQuery.isNotBlank()) {
                    item(key = "profile_creators_search_empty") {
                        searchEmptyPlaceholder()
                    }
                } else {
                    // Keys fall back to the index when a profile id is missing.
                    items(
                        count = filteredFollowers.size,
                        key = { index ->
                            val id = filteredFollowers[index].profile.id
                            if (id.isNullOrBlank()) index.toString() else id
                        },
                    ) { index ->
                        Box(modifier = Modifier.padding(horizontal = 16.dp)) {
                            // Each row sits inside 16dp horizontal padding, matching the Meet
                            // Creators item below it.
                            ConsumerProfileFollowedCreatorListRow(
                                publisher = filteredFollowers[index],
                                onRowClick = state.onFollowerSelected,
                            )
                        }
                    }
                }
                // Added after both the rows and the search placeholder, so the card stays
                // reachable during a search once all shops are loaded.
                item(key = "profile_meet_creators") {
                    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                        if (state.areAllShopsLoaded.value) {
                            MeetCreatorsCardComposable(state.onEmptyStateActionButtonClicked)
                            Spacer(Modifier.height(16.dp))
                        }
                    }
                }
            } else {
                // Another consumer's profile gets a message naming that peer; the user's own
                // profile gets a call-to-action button wired to onEmptyStateActionButtonClicked.
                item(key = "profile_creators_empty") {
                    if (peerDisplayName != null) {
                        PeerConsumerProfileEmptyCreators(peerName = peerDisplayName)
                    } else {
                        ConsumerProfileSelfEmptyState(
                            title = stringResource(R.string.consumer_profile_self_empty_title),
                            subtitle = stringResource(R.string.consumer_profile_self_empty_creators_subtitle),
                            buttonText = stringResource(R.string.consumer_profile_self_empty_creators_button),
                            onButtonClick = state.onEmptyStateActionButtonClicked,
                        )
                    }
                }
            }
        }
        // error
        3 -> {
            // On error the tab shows the same empty-state artwork and "not following anyone yet"
            // text, in a fixed 560dp-tall box.
            item(key = "profile_creators_error") {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(560.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    EmptyFollowersComposable(
                        emptyStateLogoRec = R.drawable.creators_you_follow_empty_state_logo,
                        emptyStateDisplayText = stringResource(R.string.you_are_not_following_anyone_yet),
                        emptyStateDisplaySubText = stringResource(R.string.follow_your_favorite_creators_and_see_their_shop),
                        actionButtonText = stringResource(R.string.meet_creators),
                        onActionButtonClick = state.onEmptyStateActionButtonClicked
                    )
                }
            }
        }
    }
}

/**
 * List row on the consumer profile: circular avatar, primary label, follower count,
 * and a three-dots menu at the end of the row to share the creator or block and report them.
 */
@Composable
private fun ConsumerProfileFollowedCreatorListRow(
    publisher: Publisher,
    onRowClick: (Publisher) -> Unit,
) {
    // The context is reused for building Coil requests and for the share and block actions in the
    // menu.
    val context = LocalContext.current
    val profile = publisher.profile
    val primaryLabel = consumerProfileFollowedCreatorPrimaryLabel(profile)
    // A blank avatar URL is treated as missing, so the row draws the plain grey circle instead of
    // attempting a load.
    val serverAvatarUrl = profile.serverAvatarUrl?.takeIf { it.isNotBlank() }
    // Follower counts are fetched lazily per profile and shared through FollowerCountCache.
    val cache = koinInject<FollowerCountCache>()
    val api = koinInject<Api>()
    // A missing id becomes the empty string, which makes the blank check below skip the count
    // fetch.
    val profileId = profile.id ?: ""
    // Cached count for this profile, or null when it has not been fetched yet; the count line is
    // rendered only when this is non-null.
    val followerCount = cache.get(profileId)

    // The fetch is scheduled only while the count is unknown and the profile has a usable id.
    if (followerCount == null && profileId.isNotBlank()) {
        // Keyed on profileId, so a row reused for a different creator cancels the old fetch and
        // starts a new one.
        LaunchedEffect(profileId) {
            // When tryAcquire refuses this id, the effect returns without fetching and release is
            // not called.
            if (!cache.tryAcquire(profileId)) return@LaunchedEffect
            try {
                // The request runs on Dispatchers.Default; a null result leaves the cache without
                // an entry, so a later composition of this row may try again.
                val count = withContext(Dispatchers.Default) { followedCreatorCount(api, profileId) }
                if (count != null) {
                    cache.put(profileId, count)
                }
            } catch (e: Exception) {
                // Failures are only logged at debug level; the row simply stays without a follower
                // count.
                Timber.d(e, "FollowerCountCache fetch failed for $profileId")
            } finally {
                // Runs after success, a null result, a logged exception, or cancellation when the
                // row leaves composition, so the acquired id is always handed back.
                cache.release(profileId)
            }
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onRowClick(publisher) }
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (serverAvatarUrl != null) {
            // Coil decodes the avatar at the on-screen pixel size; for example, 48dp at density
            // 2.0 requests 96px.
            val imageSizePx = with(LocalDensity.current) { 48.dp.toPx() }.toInt()
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(serverAvatarUrl)
                    .size(imageSizePx)
                    .crossfade(true)
                    .placeholder(R.drawable.av)
                    .error(R.drawable.av)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(TextColors.weak.copy(alpha = 0.12f)),
                contentScale = ContentScale.Crop,
            )
        } else {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(TextColors.weak.copy(alpha = 0.12f)),
            )
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp),
        ) {
            Text(
                text = primaryLabel,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = mergeColor(
                    mergeFontSize(
                        mergeFontFamily(ltkThemeTypography.bodyMedium, boldFontFamily),
                        defaultTextSize,
                    ),
                    TextColors.stronger,
                ),
            )
            // Shown only once a follower count is known.
            followerCount?.let { count ->
                val followerCountInt = count.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
                // The clamped number picks the plural form, while MathUtils.reduceNumber supplies
                // the shortened text placed into the string.
                val followerCountText = pluralStringResource(
                    R.plurals.consumer_profile_followers_count,
                    followerCountInt,
                    MathUtils.reduceNumber(followerCountInt),
                )
                Text(
                    text = followerCountText,
                    color = TextColors.weak,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = RunwayTypography.subtitle3,
                )
            }
        }
        // Wraps the button and the menu together, so the DropdownMenu anchors to the three-dots
        // icon.
        Box(
            modifier = Modifier,
        ) {
            // Menu open state is remembered per row; each menu item closes the menu before running
            // its action.
            val menuExpanded = remember { mutableStateOf(false) }
            IconButton(
                onClick = { menuExpanded.value = true },
                modifier = Modifier.size(40.dp),
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_dots_vertical),
                    contentDescription = stringResource(R.string.cd_three_dots_menu),
                    tint = TextColors.weak,
                    modifier = Modifier.size(24.dp),
                )
            }
            DropdownMenu(
                expanded = menuExpanded.value,
                onDismissRequest = { menuExpanded.value = false },
            ) {
                DropdownMenuItem(
                    text = {
                        Text(
                            text = stringResource(R.string.consumer_profile_share_creator_preferences),
                            style = RunwayTypography.body2,
                        )
                    },
                    onClick = {
                        menuExpanded.value = false
                        (context as? Activity)?.let { act ->
                            ShareUtilities.sharePublisherWithPostsTab(publisher, act)
                        }
                    },
                )
                DropdownMenuItem(
                    text = {
                        Text(
                            text = stringResource(R.string.consumer_profile_block_and_report),
                            style = RunwayTypography.body2,
                        )
                    },
                    onClick = {
                        menuExpanded.value = false
                        BlockAndReportDialog.showDialog(
                            context,
                            publisher,
                            Ltk(),
                            ReportTarget.PROFILE,
                            true,
                            null,
                        )
                    },
                )
            }
        }
    }
}

/**
 * Fixed-height creator card: a background image showing only as a 42dp strip at the top, a white
 * panel below it, and the avatar and display name anchored to the bottom, on top of both layers.
 */
@Composable
fun CreatorDetailCell(publisher: Publisher, onCardSelected: (Publisher) -> Unit) {
    LtkTheme {
        val cardHeight = 140.dp

        val context = LocalContext.current
        // The card height in pixels is sent to Coil with an undefined width, so the background is
        // decoded by height alone; for example, 140dp at density 3.0 gives 420px.
        val cardHeightPx = with(LocalDensity.current) { cardHeight.toPx() }.toInt()
        val avatarSizePx = with(LocalDensity.current) { 64.dp.toPx() }.toInt()
        Box(
            contentAlignment = Alignment.TopCenter,

        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(cardHeight)
                    .clip(RoundedCornerShape(6.dp))
                    .border(1.dp, RunwayColors.baseGreyBlue100, RoundedCornerShape(6.dp))
                    .clickable {
                        // The whole card, not just the avatar or name, reports taps with this
                        // publisher.
                        onCardSelected(publisher)
                    },
                contentAlignment = Alignment.TopStart)
            {
                val painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(context)
                        .data(publisher.profile.bgImageUrl)
                        .size(Size(Dimension.Undefined, cardHeightPx))
                        .build()
                )
                Image(
                    painter = painter,
                    contentDescription = "background_image",
                    modifier = Modifier.UiTracking("img_background")
                        .fillMaxHeight()
                        .fillMaxWidth()
                        .background(RunwayColors.creator.teal50),
                    alignment = Alignment.TopCenter,
                    contentScale = ContentScale.Crop,
                )
                // White panel starting 42dp from the top; it covers the background image below
                // that band.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .padding(top = 42.dp)
                        .background(RunwayColors.baseWhite),
                    contentAlignment = Alignment.TopCenter
                ) {

                }

                // Drawn after the white panel, so the avatar and name sit above it, anchored 12dp
                // from the card's bottom edge.
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // The placeholder, error and fallback drawables are all R.drawable.av, so a
                    // null avatarUrl still shows the default avatar.
                    val avatarPainter = rememberAsyncImagePainter(
                        ImageRequest
                            .Builder(context)
                            .data(publisher.profile.avatarUrl)
                            .size(avatarSizePx)
                            .crossfade(true)
                            .placeholder(R.drawable.av)
                            .error(R.drawable.av)
                            .fallback(R.drawable.av)
                            .build()
                    )
                    // The white background is applied before the 2dp padding, so a white ring
                    // shows between the circular clip and the image.
                    Image(
                        painter = avatarPainter,
                        contentDescription = "creators_thumbnail_image",
                        modifier = Modifier
                            .UiTracking("img_creators_thumbnail")
                            .size(64.dp)
                            .clip(CircleShape)
                            .background(RunwayColors.baseWhite)
                            .padding(2.dp),
                        contentScale = ContentScale.Crop,
                    )
                    // A null display name shows as empty text; this card does not use the fallback
                    // chain from consumerProfileFollowedCreatorPrimaryLabel.
                    Text(
                        modifier = Modifier
                            .UiTracking("lbl_display_name")
                            .padding(top = 10.dp, bottom = 10.dp),
                        text = publisher.profile.displayName ?: "",
                        style = mergeColor(
                            mergeFontSize(
                                mergeFontFamily(
                                    ltkThemeTypography.bodyMedium,
                                    boldFontFamily,
                                ),
                                defaultTextSize
                            ),
                            TextColors.stronger
                        ),

                        )


                }
            }
        }
    }
}

/**
 * Empty state for another consumer's Following tab: a centred title and a message with peerName
 * formatted into it.
 */
@Composable
private fun PeerConsumerProfileEmptyCreators(peerName: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 24.dp, vertical = 32.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.consumer_profile_peer_empty_creators_title),
            modifier = Modifier.fillMaxWidth(),
            color = TextColors.stronger,
            textAlign = TextAlign.Center,
            style = RunwayTypography.heading4,
        )
        // The peer's name is the format argument of the consumer_profile_peer_empty_creators
        // string.
        Text(
            text = stringResource(R.string.consumer_profile_peer_empty_creators, peerName),
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth(),
            color = TextColors.stronger,
            textAlign = TextAlign.Center,
            style = RunwayTypography.body2,
        )
    }
}
