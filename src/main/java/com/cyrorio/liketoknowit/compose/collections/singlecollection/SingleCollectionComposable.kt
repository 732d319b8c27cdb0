/*
 * Renders the screen for one collection from a SingleCollectionDataVM, whose observable flags
 * drive every branch of the UI. Keyed LaunchedEffects start the data fetch, send the view-tracking
 * event once the collection becomes visible, and time the first reveal between a minimum and a
 * maximum delay. A Crossfade then picks the loading skeleton, the full collection (header, title,
 * description, staggered grid) or a bare back button. The fetch callback in fetchData flips the
 * view model's flags, and that recomposition moves the screen out of its loading state.
 */
package com.cyrorio.liketoknowit.compose.collections.singlecollection

import android.content.Context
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.collections.CollectionsInitialSkeleton
import com.cyrorio.liketoknowit.compose.collections.collectionscarousel.viewmodels.CollectionsDataVM
import com.cyrorio.liketoknowit.compose.collections.singlecollection.viewmodels.SingleCollectionDataVM
import com.cyrorio.liketoknowit.compose.interfaces.KeyData
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.LoaderComposable
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.page.notify
import com.cyrorio.liketoknowit.compose.publishers.debug.CreatorAuditTrace
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.ShareCollectionsTask
import com.cyrorio.liketoknowit.utilities.mappers.firstPostsV3Publisher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Least time the skeleton stays up after content first reports ready, so a quick load does not
 * flash the placeholder for an instant.
 */
private const val SingleCollectionInitialRevealMinMs = 300L
/**
 * Upper bound after which the reveal is marked complete even if the content never reported ready.
 */
private const val SingleCollectionInitialRevealMaxMs = 8_000L

/**
 * Composes the whole screen; effects and the branch chosen all read state held in the view model,
 * so a new screen instance resumes from whatever flags that model already carries.
 */
@Composable
@Suppress("LongMethod")
fun SingleCollectionScreen(state: SingleCollectionDataVM) {
    // Keyed on Unit, so the audit phase is marked once per time the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        CreatorAuditTrace.mark(CreatorAuditTrace.Phase.SINGLE_COLLECTION_ENTER)
    }
    val context = LocalContext.current
    val lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current
    // Both colour holders are remembered once and passed by reference to the grid, so every cell
    // shares the same state objects.
    val skeletonColor = remember { mutableStateOf(RunwayColors.baseGreyBlue50) }
    val disabledColor = remember { mutableStateOf(TextColors.onDisabled) }
    // Guards the view-tracking event; since it is remembered, it resets only when the screen
    // leaves composition.
    var sentEvent by remember { mutableStateOf(false) }
    val initialContentReady = state.isInitialSingleCollectionRevealContentReady()
    // The overlay shows while either condition fails; for example, reveal complete but content not
    // ready still yields true and keeps the skeleton up.
    val showInitialOverlay = !state.isInitialSingleCollectionRevealComplete.value || !initialContentReady

    // When this flag is set the function hands control to the view model and returns before any
    // later effect or UI is composed in this pass; the fetch callback clears the flag.
    if (state.stopComposition.value) {
        state.stopComposition()
        return
    }

    // Restarts whenever refreshKey changes, but fetches only while needToFetchData is true and a
    // collection id exists; a null collection skips the fetch.
    LaunchedEffect(state.refreshKey.value) {
        Timber.d("fetchDataCollection: LaunchedEffect")
        if (state.needToFetchData.value) {
            Timber.d("fetchDataCollection: LaunchedEffect fetchData")
            state.collection?.collectionId?.let { collectionId ->
                fetchData(state, lifecycleOwner, collectionId)
            }
        }
    }

    // Fires when visibility changes; sentEvent makes sure the tracking and the analytics event go
    // out only once even if visibility toggles back and forth. A blank collection id is passed as
    // null.
    LaunchedEffect(state.isCollectionVisible.value) {
        if (state.isCollectionVisible.value && !sentEvent) {
            sentEvent = true
            val publisher = state.singleCollection.value.postsV3.firstPostsV3Publisher()
            ViewTracking.setCurrentView(
                "/page/creator-collection-details",
                publisher,
                state.collection?.collectionId?.takeIf { it.isNotBlank() }
            )
            sendCollectionsEvent(state)
        }
    }

    // Reveal the content after a short minimum delay once it is ready
    LaunchedEffect(initialContentReady) {
        // Nothing to do until content is ready, and a reveal already completed must not be
        // repeated.
        if (
            !initialContentReady ||
            state.isInitialSingleCollectionRevealComplete.value
        ) {
            return@LaunchedEffect
        }

        // If initialContentReady changes during this wait the key changes and this coroutine is
        // cancelled before reaching the lines below.
        delay(SingleCollectionInitialRevealMinMs)

        // Readiness is read again straight from the view model after the wait, in case it dropped
        // without a change to the composed key.
        if (!state.isInitialSingleCollectionRevealContentReady()) {
            return@LaunchedEffect
        }

        state.markInitialSingleCollectionRevealComplete()
    }

    // Stop showing the skeleton after the maximum wait, ready or not
    LaunchedEffect(showInitialOverlay) {
        // Once the overlay is gone there is no timeout to arm; when showInitialOverlay turns false
        // the effect restarts and any pending delay is cancelled.
        if (!showInitialOverlay) {
            return@LaunchedEffect
        }

        delay(SingleCollectionInitialRevealMaxMs)
        // Marking completion clears only the first half of showInitialOverlay, so from here on the
        // overlay depends only on content readiness.
        state.markInitialSingleCollectionRevealComplete()
    }

    LtkTheme {
        // Fades over 220 ms between branches; overlayVisible is the value captured for each
        // branch, so the outgoing and incoming screens can both be drawn during the fade.
        Crossfade(
            targetState = showInitialOverlay,
            animationSpec = tween(durationMillis = 220),
            label = "single_collection_initial_reveal"
        ) { overlayVisible ->
            if (overlayVisible) {
                // The skeleton reserves space for a description only when the collection has a
                // non-blank one, matching the real layout below.
                CollectionsInitialSkeleton(hasDescription = !state.collection?.description.isNullOrBlank())
            } else if (state.isCollectionVisible.value) {
                Timber.d("fetchDataCollection: calling StaggeredGridOfLtksComposable")
                // The header's creator comes from the first post; the display name falls back to
                // creatorDisplayName when the profile name is null or blank.
                val publisher = state.singleCollection.value.postsV3.firstPostsV3Publisher()
                val displayName: String = publisher.profile.displayName.orEmpty().ifBlank {
                    state.creatorDisplayName.orEmpty()
                }
                val collectionTitle = state.collection?.title.orEmpty()
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = Color.White)
                        .UiTracking(
                            testTag = "single_collection",
                            trackingAttrs = mapOf("topLevelArea" to "Screen", "topLevelNode" to "Screen", "screen" to "SingleCollectionScreen")
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Header row: back button, creator avatar and name, then share button at
                        // the far end.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .padding(horizontal = 4.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            IconButton(onClick = {
                                Backstack.onAppBack()
                            }) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_arrow_back_black_24dp),
                                    contentDescription = "back icon",
                                )
                            }

                            val creatorImageUrl: String? = publisher.profile.avatarUrl
                            val creatorImageSize =
                                with(LocalDensity.current) { 32.dp.toPx().toInt() }
                            // The same avatar drawable serves as placeholder, error and fallback,
                            // so a null URL or a failed load still shows a default avatar.
                            val creatorImageRequest: ImageRequest =
                                ImageRequest.Builder(LocalContext.current)
                                    .data(creatorImageUrl)
                                    .size(creatorImageSize)
                                    .crossfade(false)
                                    .placeholder(R.drawable.av)
                                    .error(R.drawable.av)
                                    .fallback(R.drawable.av)
                                    .build()
                            AsyncImage(
                                model = creatorImageRequest,
                                contentDescription = displayName,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier
                                    .size(32.dp)
                                    .clip(CircleShape)
                                    .background(color = RunwayColors.baseGreyBlue50)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            // weight(1f) lets the name take all remaining width and ellipsize,
                            // which keeps the share button pinned to the end of the row.
                            Text(
                                text = displayName,
                                color = TextColors.stronger,
                                modifier = Modifier
                                    .UiTracking("lbl_title")
                                    .weight(1f),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )

                            IconButton(onClick = {
                                shareCollection(state, context)
                            }) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_action_share_copy),
                                    contentDescription = "share icon",
                                )
                            }
                        }

                        // The collection title falls back to an empty string, so this text is
                        // always laid out even with no collection.
                        Text(
                            text = collectionTitle,
                            modifier = Modifier
                                .UiTracking("lbl_section_title")
                                .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 12.dp),
                            color = TextColors.stronger,
                            style = RunwayTypography.subtitle2,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )

                        // Description text is added only when it is non-blank; otherwise the grid
                        // moves up directly under the title.
                        state.collection?.description?.takeIf { it.isNotBlank() }?.let {
                            Text(
                                text = it,
                                modifier = Modifier
                                    .UiTracking("lbl_description_text")
                                    .align(Alignment.Start)
                                    .padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
                                style = ltkThemeTypography.bodyMedium
                            )
                        }
                        // BoxWithConstraints exposes maxWidth, which the grid receives to size its
                        // columns.
                        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                            // The unavailable message appears only once fetching is finished and
                            // no posts exist; while a fetch is pending the grid is shown instead,
                            // with the loader on top.
                            if (state.singleCollection.value.postsV3.isNullOrEmpty() && !state.needToFetchData.value) {
                                Text(
                                    text = "This collection is unavailable",
                                    style = RunwayTypography.body2,
                                    color = TextColors.weak,
                                    modifier = Modifier.align(Alignment.Center).UiTracking("lbl_collection_unavailable").padding(24.dp)
                                )
                            } else {
                                StaggeredGridOfLtksComposable(state, skeletonColor, disabledColor, maxWidth)
                            }

                            if (state.needToFetchData.value) {
                                // The loader's visibility state is always true here; the loader
                                // disappears because this block leaves composition once
                                // needToFetchData becomes false.
                                val loading = remember { mutableStateOf(true) }
                                LoaderComposable(
                                    loaderState = LoaderVM(
                                        isLoaderVisible = loading
                                    )
                                )
                            }
                        }
                    }
                }
            } else {
                // Reached when the reveal is done but the collection is not visible; only a back
                // button is offered so the user is not stranded.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = Color.White)
                        .UiTracking(
                            testTag = "single_collection_empty",
                            trackingAttrs = mapOf("topLevelArea" to "Screen", "topLevelNode" to "Screen", "screen" to "SingleCollectionScreen")
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    IconButton(
                        modifier = Modifier.padding(4.dp),
                        onClick = { Backstack.onAppBack() }
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_arrow_back_black_24dp),
                            contentDescription = "back icon"
                        )
                    }
                }
            }
        }
    }
}

/**
 * Sends the view-all analytics event, defaulting to an empty title and a count of 0 when the
 * collection is null, and uses the first post's publisher like the header.
 */
private fun sendCollectionsEvent(vm: SingleCollectionDataVM) {
    val title: String = vm.collection?.title ?: ""
    val count: Int = vm.collection?.itemCount ?: 0
    val publisher = vm.singleCollection.value.postsV3.firstPostsV3Publisher()
    EventTrackingManager.singleCollectionViewAll(
        title,
        count,
        publisher,
        vm.eventSource,
        vm.referrerOverride
    )
}

/**
 * Shares only when the context resolves to a BaseActivity and the view model holds a collection;
 * in every other case the tap does nothing.
 */
private fun shareCollection(vm: SingleCollectionDataVM, context: Context) {
    val baseActivity = KotlinExtensions.getActivity(context) as? BaseActivity
    baseActivity?.let { bActivity ->
        vm.collection?.let { collection ->
            val ltk = CollectionsDataVM.findLtk(collection, vm.singleCollection.value)
            val params = "type"
            // The share task receives the activity, the collection, the item found by
            // CollectionsDataVM.findLtk and a fixed parameter string.
            ShareCollectionsTask(bActivity, collection, ltk, params).execute()
        }
    }
}

/**
 * Starts a fetch for one collection id, passing a callback and a key built from the id plus the
 * current page cursor meta.next, which is null on a first load.
 */
private fun fetchData(vm: SingleCollectionDataVM, lifecycleOwner: LifecycleOwner, collectionId: String) {
    Timber.d("fetchDataCollection: singleCollection.fetchData()")
    vm.fetchData(
        lifecycleOwner,
        notify { list ->
            vm.vmScope.launch {
                Timber.d("fetchDataCollection: singleCollection.fetchData() notify -- it.size ${list.size}")
                // Clearing needToFetchData removes the loader and allows the unavailable message;
                // clearing stopComposition and setting visibility lets the main branch and the
                // tracking effect run.
                vm.needToFetchData.value = false
                vm.stopComposition.value = false
                vm.isCollectionVisible.value = true
                // An empty result sends the user on to the creator's collections through the view
                // model rather than leaving an empty screen.
                if (list.isEmpty()) {
                    vm.redirectToCreatorCollectionsIfDeeplinkMissing()
                }
            }
        },
        KeyData(collectionId, metaNext = vm.singleCollection.value.meta?.next)
    )
}

/**
 * Preview with no collection, so the fetch effect finds no id and the screen stays in its initial
 * state.
 */
@PreviewLightDark
@Composable
fun SingleCollectionScreenPreview() {
    SingleCollectionScreen(state = SingleCollectionDataVM(index = 0, collection = null).apply { referrerOverride = null })
}
