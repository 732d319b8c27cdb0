/*
 * Renders the creator collections screen: a loading skeleton first, then a header row with back,
 * avatar, name and share, followed by a vertical grid of posts. State comes from a
 * CreatorCollectionsDataVM. LaunchedEffects record entry and view tracking, start a fetch when the
 * refresh key changes, and manage when the skeleton is lifted. That reveal uses a minimum delay so
 * content does not flash in, and a maximum wait after which the reveal flag is set anyway. The
 * grid receives the same view model, a page view model tied to the lifecycle scope, shared colour
 * states and the measured width.
 */
package com.cyrorio.liketoknowit.compose.collections.creatorcollections

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.compose.collections.CollectionsInitialSkeleton
import com.cyrorio.liketoknowit.compose.collections.creatorcollections.viewmodels.CreatorCollectionsDataVM
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import com.cyrorio.liketoknowit.compose.publishers.debug.CreatorAuditTrace
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.utilities.mappers.firstPostsV3Publisher
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy

import kotlinx.coroutines.delay

import timber.log.Timber

/**
 * Shortest time content must stay ready before the skeleton is lifted, so a quick load still shows
 * the skeleton briefly.
 */
private const val CreatorCollectionsInitialRevealMinMs = 300L
/**
 * Longest time the skeleton effect waits before forcing the reveal-complete flag.
 */
private const val CreatorCollectionsInitialRevealMaxMs = 8_000L

/**
 * Reads reveal readiness from the view model on each recomposition, so the skeleton decision
 * follows whatever the view model reports at that moment.
 */
@Composable
fun CreatorCollectionsScreen(state: CreatorCollectionsDataVM) {
    // Keyed on Unit, so the entry mark runs once per entry into composition, not on
    // recompositions.
    LaunchedEffect(Unit) {
        CreatorAuditTrace.mark(CreatorAuditTrace.Phase.CREATOR_COLLECTIONS_ENTER)
    }
    val mContext = LocalContext.current
    val mLifeCycleOwner = LocalLifecycleOwner.current
    // Remembered so the same lifecycle scope is reused when the grid's page view model is built
    // further down.
    val mContextCoroutineScope = remember { mLifeCycleOwner.lifecycleScope }

    // Held as state and passed to the grid, so the grid can read and change these colours across
    // recompositions.
    val mAvatarBg = remember { mutableStateOf(RunwayColors.baseGreyBlue50) }
    val displayNameTextColor = remember { mutableStateOf(TextColors.onDisabled) }
    val initialRevealReady = state.isInitialCreatorCollectionsRevealContentReady()
    // The skeleton stays until the reveal flag is set and content is ready; for example, with the
    // flag set but content not ready, the skeleton is still shown.
    val showSkeleton = !(state.isInitialCreatorCollectionsRevealComplete.value && initialRevealReady)

    // Reports this view once, with the first post's publisher and the profile id, or null when the
    // id is blank.
    LaunchedEffect(Unit) {
        ViewTracking.setCurrentView(
            "creator-collection",
            state.dataCollections.value.postsV3.firstPostsV3Publisher(),
            state.profileId.takeIf { it.isNotBlank() }
        )
    }

    // Re-runs every time refreshKey changes, but only fetches when needToFetchData is set; the
    // completion callback is left empty.
    LaunchedEffect(state.refreshKey.value) {
        Timber.d("creatorColl: CreatorCollectionsComposable: LaunchedEffect refreshKey")
        if (state.needToFetchData.value) {
            Timber.d("creatorColl: CreatorCollectionsComposable: LaunchedEffect fetchData")
            state.fetchData(state, mLifeCycleOwner, state.profileId) { }
        }
    }

    // When readiness becomes true, waits 300 ms and checks again before marking the reveal
    // complete. If readiness changes during the wait, the key changes, this run is cancelled and a
    // new one starts. If content is ready at t=0 and still ready at t=300 ms, the flag is set
    // then.
    LaunchedEffect(initialRevealReady) {
        if (!initialRevealReady || state.isInitialCreatorCollectionsRevealComplete.value) return@LaunchedEffect
        delay(CreatorCollectionsInitialRevealMinMs)
        if (!state.isInitialCreatorCollectionsRevealContentReady()) return@LaunchedEffect
        state.markInitialCreatorCollectionsRevealComplete()
    }

    // Runs again each time the skeleton reappears. After 8 s it sets the flag, but the skeleton
    // only leaves once content is also ready, because showSkeleton needs both.
    LaunchedEffect(showSkeleton) {
        if (!showSkeleton) return@LaunchedEffect
        delay(CreatorCollectionsInitialRevealMaxMs)
        state.markInitialCreatorCollectionsRevealComplete()
    }

    LtkTheme {
        // Fades over 220 ms between the skeleton and the content. Each branch is keyed on the
        // captured boolean.
        Crossfade(
            targetState = showSkeleton,
            animationSpec = tween(220),
            label = "creator_collections_initial_reveal",
        ) { showLoader ->
            if (showLoader) {
                CollectionsInitialSkeleton()
            } else if (state.isCollectionVisible.value) {
                Timber.d("creatorColl: CreatorCollectionsComposable: calling StaggeredGridOfLtksComposable")

                val publisher = state.initialPublisher.value
                // The publisher's profile is used only when it has an id; otherwise fall back to the first post's profile
                val profile = (publisher?.profile?.takeIf { !it.id.isNullOrBlank() }
                    ?: state.dataCollections.value.postsV3?.firstOrNull()?.profile?.toLegacy())
                    ?: ProfileLegacy()
                // May be null; the image request below then shows its fallback drawable.
                val avatarUrl = profile.avatarUrl
                // Null falls back to an empty string, which is then used for the title, the avatar
                // description and the share text.
                val displayName = profile.displayName ?: ""

                // The tracking attributes tag the full-screen container as the
                // CreatorCollectionsScreen for UI tracking and tests.
                Box(
                    modifier = (Modifier.fillMaxSize().background(Color.White)).UiTracking(
                        testTag = "creator_collections",
                        trackingAttrs = mapOf("elementType" to "Screen", "role" to "Screen", "screenName" to "CreatorCollectionsScreen")
),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .padding(horizontal = 4.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Back is delegated to the app-wide back stack rather than handled
                            // locally.
                            IconButton(onClick = { Backstack.onAppBack() }) {
                                Icon(
                                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                    contentDescription = stringResource(id = R.string.back),
                                    modifier = Modifier.UiTracking(testTag = "btn_back", trackingAttrs = mapOf("screenName" to "CreatorCollectionsScreen"))
                                )
                            }
                            val ctx = LocalContext.current
                            // Converts 32 dp to pixels so the image is decoded at display size; at
                            // a density of 3.0 that is 96 px.
                            val avatarSizePx = with(LocalDensity.current) { 32.dp.toPx() }.toInt()
                            // The same drawable covers loading, error and null data, so the avatar
                            // circle is never empty.
                            val avatarRequest = ImageRequest.Builder(ctx)
                                .data(avatarUrl)
                                .size(avatarSizePx)
                                .crossfade(false)
                                .placeholder(R.drawable.av)
                                .error(R.drawable.av)
                                .fallback(R.drawable.av)
                                .build()
                            AsyncImage(
                                model = avatarRequest,
                                contentDescription = displayName,
                                modifier = Modifier
                                    .size(32.dp)
                                    .clip(CircleShape)
                                    .background(RunwayColors.baseGreyBlue50),
                                contentScale = ContentScale.Crop
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            // weight(1f) takes the leftover width, which pushes the share button
                            // to the row's end; long names are cut to one line with an ellipsis.
                            Text(
                                text = displayName,
                                modifier = Modifier.UiTracking(testTag = "lbl_title").weight(1f),
                                color = TextColors.stronger,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // The display name is URL-encoded before it goes into the path; for
                            // example "A B" becomes "A%20B". The share text is sent as plain text
                            // through a system chooser with no title, started from the context
                            // captured at the top of the screen.
                            IconButton(onClick = {
                                val encodedProfileName = android.net.Uri.encode(displayName)
                                val urlProfileLTKCollection = "https://www.catalog.example/explore/$encodedProfileName/collections"
                                val shareModuleLTKCollection = "Check out $displayName's collections on Catalog!\n$urlProfileLTKCollection"
                                val sendIntent = android.content.Intent().apply {
                                    action = android.content.Intent.ACTION_SEND
                                    putExtra(android.content.Intent.EXTRA_TEXT, shareModuleLTKCollection)
                                    type = "text/plain"
                                }
                                val shareIntent = android.content.Intent.createChooser(sendIntent, null)
                                mContext.startActivity(shareIntent)
                            }) {
                                Icon(
                                    imageVector = Icons.Default.Share,
                                    contentDescription = stringResource(R.string.share),
                                    modifier = Modifier.UiTracking(testTag = "btn_share", trackingAttrs = mapOf("screenName" to "CreatorCollectionsScreen"))
                                )
                            }
                        }

                        // Section heading above the grid, padded to line up with the grid's 16 dp
                        // side margins.
                        Text(
                            text = stringResource(R.string.post_collections),
                            modifier = Modifier.UiTracking(testTag = "lbl_section_title")
                                .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 12.dp),
                            color = TextColors.stronger,
                            style = RunwayTypography.subtitle2,
                        )

                        // BoxWithConstraints exposes maxWidth, which is passed on so the grid can
                        // size its columns from the space it actually has.
                        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                            // Built here from the remembered lifecycle scope, so its coroutines
                            // are tied to the owning lifecycle.
                            val pageVM = PageDataVM(mContextCoroutineScope)

                            // Receives the parent view model and the shared colour states, so it
                            // can read collection data and change header-related colours.
                            VerticalGridOfLtksComposable(
                                parentViewModel = state,
                                pageVM = pageVM,
                                pageAvatarUrlBg = mAvatarBg,
                                pageDisplayNameTextColor = displayNameTextColor,
                                maxScreenWidthDp = maxWidth
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Previews the screen in a 360 by 640 dp white frame.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF, widthDp = 360, heightDp = 640)
@Composable
fun CreatorCollectionScreenPreview() {
    // Uses a default-constructed view model, so the preview shows whatever state that default
    // provides, often the skeleton.
    CreatorCollectionsScreen(CreatorCollectionsDataVM())
}
