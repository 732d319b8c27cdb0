/*
 * Shows a scrollable list of consumer profiles under a back-arrow title bar, with a placeholder
 * skeleton during the first load, an optional empty-state message and paged loading.
 * ConsumerListScreen owns the lazy list state, watches scroll position to ask for more data and
 * uses a Crossfade to pick between skeleton, empty text and list. Each row comes from
 * ConsumerListRow, which opens a peer profile screen through Backstack and hosts a small follow
 * button. The top bar's arrow pops the back stack.
 */
package com.cyrorio.liketoknowit.compose.consumerlist

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.brands.followedby.ShowAvatar
import com.cyrorio.liketoknowit.compose.consumerprofile.publisherFromBrandsConsumerProfile
import com.cyrorio.liketoknowit.compose.followinteraction.FollowInteractionComposable
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionRoundedVM
import com.cyrorio.liketoknowit.compose.followinteraction.viewmodels.FollowInteractionType
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import models.brands.response.profiles.ConsumerProfile

@Composable
fun ConsumerListScreen(
    titleRes: Int,
    profiles: List<ConsumerProfile>,
    trackingName: String,
    onEndReached: (() -> Unit)? = null,
    loadMoreThreshold: Int = 10,
    emptyStateRes: Int? = null,
    isInitialLoading: Boolean = false,
) {
    val listState = rememberLazyListState()
    // The paging state and effect are composed only when a callback is supplied, so a null
    // onEndReached turns paging off.
    if (onEndReached != null) {
        // True once the last visible item is within loadMoreThreshold of the end of the list
        val shouldLoadMore by remember(listState, profiles.size, loadMoreThreshold) {
            // derivedStateOf makes readers recompose only when the boolean flips, not on every
            // scroll frame that changes layoutInfo.
            derivedStateOf {
                // -1 stands for nothing laid out yet, for example while the skeleton or empty text
                // is showing.
                val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
                // With 30 profiles and a threshold of 10 the limit is 30-1-10 = 19, so seeing
                // index 19 triggers. With 5 profiles the limit is -6, so even -1 passes and
                // loading is requested at once.
                profiles.isNotEmpty() && lastVisible >= profiles.size - 1 - loadMoreThreshold
            }
        }
        // The effect is keyed on the boolean, so onEndReached runs on the first composition where
        // it is true and on each later false-to-true change. If it stays true after more items
        // arrive, the effect does not run again.
        LaunchedEffect(shouldLoadMore) {
            if (shouldLoadMore) onEndReached.invoke()
        }
    }
    // This screen always uses the light theme, whatever the system setting.
    LtkTheme(darkTheme = false) {
        LtkAppVM.LtkScaffold(
            modifier = Modifier.UiTracking(
                testTag = "${trackingName}",
                trackingAttrs = mapOf("universalAppEventsTargetElementType" to "Screen", "universalAppEventsTargetElementClassName" to "Screen", "screenName" to "${trackingName}"),
            ),
            topBar = { ConsumerListTopBar(titleRes, trackingName) }
        ) {
            // The skeleton shows only while loading with no profiles. Once any profile arrives the
            // list replaces it, even if isInitialLoading is still true. Each switch fades over 220
            // ms.
            Crossfade(
                targetState = isInitialLoading && profiles.isEmpty(),
                animationSpec = tween(220),
                label = "consumer_list_initial_reveal",
            ) { showInitial ->
                if (showInitial) {
                    ConsumerListInitialSkeleton()
                } else if (profiles.isEmpty() && emptyStateRes != null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(emptyStateRes),
                            style = RunwayTypography.subtitle2,
                        )
                    }
                } else {
                    // The LazyColumn shares listState with the paging check above, so scrolling
                    // here drives onEndReached.
                    LazyColumn(
                        state = listState,
                        flingBehavior = maxScrollFlingBehavior(),
                    ) {
                        // LazyColumn needs every key to be unique within the list. Stable keys
                        // keep each row's remembered state, such as its follow view model,
                        // attached to the right profile when pages are appended.
                        items(
                            items = profiles,
                            // Stable key: LTK profile id, then user id, then a hash-based fallback
                            key = { profile ->
                                profile.resolvedLtkProfileId()?.takeIf { it.isNotBlank() }
                                    ?: profile.userId?.takeIf { it.isNotBlank() }
                                    ?: "consumerlist-${profile.hashCode()}"
                            },
                        ) { profile ->
                            ConsumerListRow(profile, trackingName)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws eight fixed placeholder rows shaped like ConsumerListRow: a 42 dp avatar circle, name and
 * subtitle bars at 50% and 28% of the remaining width, and a 48x24 rounded pill where the follow
 * button sits. One brush is shared by every block so they all animate together.
 */
@Composable
private fun ConsumerListInitialSkeleton() {
    val brush = ltkSkeletonBrush("consumer_list_initial_skeleton")
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        repeat(8) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LtkSkeletonCircle(
                    brush = brush,
                    modifier = Modifier.size(42.dp),
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    LtkSkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .fillMaxWidth(0.50f)
                            .height(14.dp),
                    )
                    LtkSkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .fillMaxWidth(0.28f)
                            .height(10.dp),
                    )
                }
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier.size(width = 48.dp, height = 24.dp),
                    shape = RoundedCornerShape(12.dp),
                )
            }
        }
    }
}

/**
 * Renders one profile as a clickable row: avatar, a single-line name cut off with an ellipsis,
 * then the follow control at the end. trackingSection is accepted but not read here.
 */
@Composable
fun ConsumerListRow(profile: ConsumerProfile, trackingSection: String) {
    // The click lambda is remembered per profile, so it is rebuilt only when a different profile
    // is bound to this row.
    val onRowClick = remember(profile) {
        {
            val publisher = publisherFromBrandsConsumerProfile(profile)
            // If the profile cannot be converted to a publisher, the click does nothing.
            if (publisher != null) {
                Backstack.navigateTo(Screen.PeerConsumerProfile(mutableStateOf(publisher)))
            }
            // The explicit Unit makes the lambda's type () -> Unit for clickable, whatever
            // navigateTo returns.
            Unit
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onRowClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both values are held in state because ShowAvatar takes state holders. Keying on profile
        // resets them when the row is reused for another profile.
        val authorImageUrlState = remember(profile) { mutableStateOf(profile.avatarUrl) }
        // A null display name becomes an empty string, so the avatar and the name text get the
        // same value.
        val authorNameState = remember(profile) { mutableStateOf(profile.displayName ?: "") }
        ShowAvatar(authorImageUrlState, authorNameState)
        // weight(1f) lets the name take all width left between avatar and follow button, which
        // keeps the button at the row's end.
        Text(
            modifier = Modifier
                .weight(1f)
                .padding(start = 8.dp, top = 6.dp, end = 8.dp),
            text = authorNameState.value ?: "",
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = RunwayTypography.subtitle2,
        )
        Box(
            modifier = Modifier.padding(top = 6.dp, end = 8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The follow view model is created once per profile and reads that profile's
            // followingFlow, so follow state survives recomposition and scrolling. It is sized as
            // a 24 dp square with 15 dp rounding.
            val followVM = remember(profile) {
                FollowInteractionRoundedVM(
                    interactionType = FollowInteractionType.MINI,
                    followingFlow = profile.followingFlow,
                    width = 24.dp,
                    height = 24.dp,
                    rounded = 15.dp,)
            }
            FollowInteractionComposable(followVM)
        }
    }
}

/**
 * Draws the back arrow and the centered title. trackingSection is used only in the arrow's
 * tracking attributes.
 */
@Composable
private fun ConsumerListTopBar(titleRes: Int, trackingSection: String) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.padding(vertical = 15.dp)
    ) {
        Box(
            contentAlignment = Alignment.CenterStart,
            modifier = Modifier
        ) {
            // Tapping the 24 dp arrow calls Backstack.onAppBack. It is tagged so tracking can
            // record it as a clickable image on this screen.
            Icon(
                modifier = Modifier.UiTracking(
                    testTag = "img_nav_back_arrow",
                    trackingAttrs = mapOf("universalAppEventsTargetElementType" to "Clickable", "universalAppEventsTargetElementClassName" to "ClickableImage", "screenName" to "${trackingSection}"),
                )
                    .padding(start = 12.dp, bottom = 4.dp)
                    .size(24.dp)
                    .clickable { Backstack.onAppBack() },
                contentDescription = stringResource(id = R.string.back),
                painter = painterResource(R.drawable.ic_main_nav_back_arrow_vector),
            )
        }
        // This inner row fills the width left after the arrow, so the title is centered in that
        // space rather than on the whole screen.
        Row (
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = titleRes),
                style = RunwayTypography.heading4,
            )
        }
    }
}
