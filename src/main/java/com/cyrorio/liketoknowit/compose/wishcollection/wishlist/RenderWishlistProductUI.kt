/*
 * Renders one wishlist screen from a WishlistDataVM. It shows an optional paid-links notice, then
 * a divider, then a pull-to-refresh area holding a two-column lazy grid of products, an
 * empty-state illustration, an edit header and an influencer footer. Every part reads the view
 * model's observable values, so changes to mode, wishList, influencers, isRefresh or the
 * collection name recompose the matching pieces. Pull progress flows from the Compose pull-refresh
 * state into state.pullRefreshProgress, which then decides whether the View-based refresh spinner
 * is shown. Paging is driven by the grid's scroll state: when a scroll starts or stops with the
 * last grid item visible, canScrollForward and fetchNextPagePostsIfNeeded ask the view model for
 * the next page, and isLoadingMore keeps a second request from starting while it is set.
 */
package com.cyrorio.liketoknowit.compose.wishcollection.wishlist

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.WishIcons
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.theme.LtkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.editTextSize
import com.cyrorio.liketoknowit.compose.theme.extraLargeTitleSize
import com.cyrorio.liketoknowit.compose.theme.largeNormalTextStyle
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.theme.mergeFontWeight
import com.cyrorio.liketoknowit.compose.theme.mergeTextAlign
import com.cyrorio.liketoknowit.compose.theme.sofiaProSemiBoldFontFamily
import com.cyrorio.liketoknowit.compose.theme.verySmallTextSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.featureflag.ABTest
import com.cyrorio.liketoknowit.pullrefreshlayout.PullRefreshLayout
import com.cyrorio.liketoknowit.widgets.PullToRefreshDrawable

/**
 * Reads and writes the view model directly (collection name, pull progress, loading flag) rather
 * than through callbacks, and takes its grid state from it too, so the scroll position belongs to
 * the WishlistDataVM instance passed in. The opt-in is required because the material pull-refresh
 * APIs used below are experimental.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun RenderWishlistProductUI (
    state: WishlistDataVM,
    ) {
    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // Explainer label
        if (ABTest.removeMPCFromWishlists && state.mode.value == WishlistDataVM.Mode.VIEW && state.wishList.value.isNotEmpty()) {
            // The notice appears only when the feature flag is on, the screen is in VIEW mode and
            // at least one product exists, so it disappears while editing and on the empty state.
            // Its style starts from bodySmall and chains merge helpers to make it light, grey and
            // very small.
            Text(
                text = stringResource(id = R.string.paid_links_in_wishlist),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 16.dp,
                        end = 16.dp,
                        bottom = 8.dp
                    ),
                style = LtkThemeTypography.bodySmall
                    .let { mergeFontWeight(it, FontWeight.Light) }
                    .let { mergeColor(it, RunwayColors.uiGrey300) }
                    .let {
                        mergeFontSize(
                            it,
                            verySmallTextSize
                        )
                    }
            )
        }

        // The divider is drawn in every mode, whether or not the notice above it is shown.
        HorizontalDivider(color = RunwayColors.baseGreyBlue100)

        // Pull to refresh
        val refreshing = state.isRefreshing
        // The refreshing flag comes from state.isRefreshing and onRefresh calls
        // state.refreshData(). This is a different value from state.isRefresh, which is used
        // further down to show the spinner and remove the grid.
        val pullRefreshState = rememberPullRefreshState(
            refreshing,
            { state.refreshData() }
        )
        // weight(1f) gives this box all the height left after the notice and divider, so the grid
        // scrolls inside it. pullRefresh turns an overscroll at the top of the grid into pull
        // progress on pullRefreshState.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .pullRefresh(pullRefreshState)
        ) {
            // The spinner is this column's first child, so when it is shown it pushes the grid
            // down by its 80dp instead of overlaying it.
            Column {
                // Pull to refresh
                if (state.pullRefreshProgress.value > 0.0f || state.isRefresh.value) {
                    // The View spinner is shown while the user is pulling (progress above zero) or
                    // while isRefresh is true. Each time the update block runs, it installs a new
                    // PullToRefreshDrawable, enables the layout and sets it refreshing, so the
                    // spinner is always in its refreshing state while visible.
                    AndroidView(
                        factory = { context ->
                            android.view.View.inflate(
                                context,
                                R.layout.pull_to_refresh,
                                null
                            )
                        },
                        modifier = Modifier
                            .UiTracking("pull_to_refresh")
                            .fillMaxWidth()
                            .height(80.dp)
                            .background(Color.Transparent),
                        update = { view ->
                            val pullRefreshLayout =
                                view.findViewById<PullRefreshLayout>(R.id.pullToRefresh)
                            pullRefreshLayout.setRefreshDrawable(
                                PullToRefreshDrawable(view.context, pullRefreshLayout)
                            )
                            pullRefreshLayout.isEnabled = true
                            pullRefreshLayout.setRefreshing(true)
                        }
                    )
                }

                // While isRefresh is true the grid is not composed at all, so only the spinner
                // shows. The LazyGridState lives in the view model, so the scroll position it
                // holds is kept through this removal.
                if (!state.isRefresh.value) {

                    val gridState = state.gridState

                    // Main content LazyVerticalGrid implementation
                    LazyVerticalGrid(
                        GridCells.Fixed(2),
                        state = gridState,
                        contentPadding = PaddingValues(0.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {

                        // In EDIT mode a full-width header item comes first, ahead of either the
                        // empty state or the product cells. Editing an empty collection therefore
                        // shows both the header and the empty-state artwork.
                        if (state.mode.value == WishlistDataVM.Mode.EDIT) {
                            // First cell with collection name field
                            item(
                                span = {
                                    GridItemSpan(2) // This span takes both columns
                                }
                            ) {
                                // The label, the name field and the optional second label are
                                // stacked with 8dp gaps and inset 16dp from the top and the sides.
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(
                                            start = 16.dp,
                                            top = 16.dp,
                                            end = 16.dp
                                        ),
                                    verticalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // Edit name label
                                    Text(
                                        text = stringResource(id = R.string.edit_name),
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .UiTracking("lbl_edit_name_title"),
                                        style = defaultTextStyle()
                                            .let {
                                                mergeFontFamily(
                                                    it,
                                                    sofiaProSemiBoldFontFamily
                                                )
                                            }
                                            .let {
                                                mergeFontSize(
                                                    it,
                                                    editTextSize
                                                )
                                            }
                                            .let {
                                                mergeFontWeight(
                                                    it,
                                                    FontWeight.Bold
                                                )
                                            }
                                            .let {
                                                mergeTextAlign(
                                                    it,
                                                    TextAlign.Start
                                                )
                                            }
                                    )

                                    // Every keystroke is written straight into
                                    // state.wishCollectionName, which is also the field's value,
                                    // so the text on screen is always the view model's copy.
                                    // singleLine keeps the name on one line.
                                    TextField(
                                        value = state.wishCollectionName.value, onValueChange = {
                                            state.wishCollectionName.value = it
                                        },
                                        modifier = Modifier
                                            .fillMaxWidth(),
                                        singleLine = true,
                                        maxLines = 1,
                                        colors = TextFieldDefaults.colors(
                                            focusedTextColor = TextColors.stronger,
                                            focusedContainerColor = RunwayColors.baseWhite,
                                            cursorColor = TextColors.Link.default,
                                            focusedIndicatorColor = TextColors.stronger,
                                            unfocusedIndicatorColor = TextColors.stronger
                                        )
                                    )

                                    // Hide the select items label when the current collection is empty.
                                    if (state.wishList.value.isNotEmpty()) {
                                        // Select items label
                                        Text(
                                            text = stringResource(id = R.string.select_items_to_remove),
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .UiTracking("lbl_select_items_title"),
                                            style = defaultTextStyle()
                                                .let {
                                                    mergeFontFamily(
                                                        it,
                                                        sofiaProSemiBoldFontFamily
                                                    )
                                                }
                                                .let {
                                                    mergeFontSize(
                                                        it,
                                                        editTextSize
                                                    )
                                                }
                                                .let {
                                                    mergeFontWeight(
                                                        it,
                                                        FontWeight.Bold
                                                    )
                                                }
                                                .let {
                                                    mergeTextAlign(
                                                        it,
                                                        TextAlign.Start
                                                    )
                                                }
                                        )
                                    }
                                }
                            }
                        }

                        // Check if the product list is empty
                        if (state.wishList.value.isEmpty()) {
                            // With no products, a single cell spanning both columns replaces all
                            // product rows. The influencer footer sits in the else branch, so it
                            // never shows for an empty list.
                            item(
                                span = {
                                    GridItemSpan(2) // This span takes both columns
                                },
                            ) {
                                // BoxWithConstraints exposes the cell's maxWidth, which sizes the
                                // artwork as squares as wide as the grid.
                                BoxWithConstraints(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .fillMaxHeight()
                                ) {
                                    // remember without keys keeps the maxWidth from the first
                                    // composition only. If the cell width changes while this item
                                    // stays composed, the artwork and the title row keep the old
                                    // size; for example, a first width of 360dp keeps both images
                                    // at 360dp square even after the cell grows to 640dp.
                                    val imageSize = remember { maxWidth }
                                    // Faded background artwork
                                    Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .fillMaxHeight()
                                            .padding(
                                                start = 40.dp,
                                                end = 40.dp
                                            )
                                    ) {
                                        // Two copies of the same icon are stacked vertically at 3%
                                        // opacity as a faint backdrop. The message column declared
                                        // after this one is drawn on top, because later children
                                        // of a Box draw over earlier ones.
                                        Image(
                                            painter = painterResource(id = WishIcons.empty),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .width(imageSize)
                                                .height(imageSize)
                                                .UiTracking("img_no_wishes_background_first")
                                                .alpha(0.03f)
                                                .align(Alignment.CenterHorizontally),
                                            alignment = Alignment.Center
                                        )
                                        // The second copy differs from the first only in its
                                        // tracking tag, which doubles the backdrop's height to two
                                        // image squares.
                                        Image(
                                            painter = painterResource(id = WishIcons.empty),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .width(imageSize)
                                                .height(imageSize)
                                                .UiTracking("img_no_wishes_background_second")
                                                .alpha(0.03f)
                                                .align(Alignment.CenterHorizontally),
                                            alignment = Alignment.Center
                                        )
                                    }
                                    // Empty state message
                                    Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .fillMaxHeight()
                                            .background(Color.Transparent)
                                            .padding(
                                                start = 65.dp,
                                                end = 65.dp,
                                                bottom = 65.dp
                                            ),
                                        verticalArrangement = Arrangement.Center,
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        // The row is as tall as one artwork square and aligns its
                                        // content to the bottom, so the title sits at the lower
                                        // edge of that space and the description follows directly
                                        // under it. The surrounding column centres this pair
                                        // vertically inside the 65dp padding.
                                        Row(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .height(imageSize),
                                            horizontalArrangement = Arrangement.End,
                                            verticalAlignment = Alignment.Bottom
                                        ) {
                                            // Tracking tags here are built from state.testTag plus
                                            // a suffix, so each wishlist instance gets its own
                                            // tags for the empty title and description.
                                            Text(
                                                text = stringResource(id = R.string.looks_like_your_wishlist_is_empty),
                                                modifier = Modifier
                                                    .UiTracking(state.testTag + "_empty_title")
                                                    .align(Alignment.Bottom),
                                                textAlign = TextAlign.Center,
                                                style = largeNormalTextStyle()
                                                    .let {
                                                        mergeFontSize(
                                                            it,
                                                            extraLargeTitleSize
                                                        )
                                                    }
                                            )
                                        }
                                        // The description gets 16dp of top padding and is centred
                                        // horizontally. Its style starts from defaultTextStyle and
                                        // adds centre alignment.
                                        Text(
                                            text = stringResource(id = R.string.get_started_by_adding_some_favoriting_items),
                                            modifier = Modifier
                                                .UiTracking(state.testTag + "_empty_desc")
                                                .padding(top = 16.dp)
                                                .align(Alignment.CenterHorizontally),
                                            textAlign = TextAlign.Center,
                                            style = defaultTextStyle()
                                                .let {
                                                    mergeTextAlign(
                                                        it,
                                                        TextAlign.Center
                                                    )
                                                }
                                        )
                                    }
                                }
                            }
                        } else {
                            // Main grid cells
                            items(
                                items = state.wishList.value,
                                key = { key ->
                                    key.product.id.takeIf {
                                        // The key is the product id when it contains non-blank
                                        // text; otherwise it is the entry's hashCode as a string.
                                        // Compose requires keys to be unique within the grid, so
                                        // two entries with the same non-blank id, or with equal
                                        // hashes and no id, would collide. Stable keys also let
                                        // each cell keep its state when the list is reordered.
                                        it.isNotBlank()
                                    } ?: key.hashCode().toString()
                                },
                            ) {
                                // Each cell receives the whole view model along with its entry, so
                                // it can read the current mode and act on the view model itself.
                                WishlistProductUI(
                                    state = state,
                                    ltkWithProduct = it
                                )
                            }

                            // Footer with influencer list
                            if (state.mode.value == WishlistDataVM.Mode.VIEW && !state.influencers.value.isEmpty()) {
                                // The footer appears only in VIEW mode when there is at least one
                                // influencer. It comes after the products and counts toward
                                // totalItemsCount, so canScrollForward treats the last footer row,
                                // not the last product, as the end of the grid.
                                item(
                                    span = {
                                        GridItemSpan(2) // This span takes both columns
                                    },
                                ) {
                                    // This first full-width footer item passes no influencer. The
                                    // loop below adds one full-width item per influencer after it.
                                    WishlistInfluencerUI(
                                        vm = state,
                                        item = null,
                                    )
                                }
                                // These items have no key, so the grid identifies them by
                                // position, and the index from forEachIndexed is unused. For
                                // example, three influencers produce four footer rows: the null
                                // one plus three.
                                state.influencers.value.forEachIndexed { _, viewData ->
                                    item(
                                        span = {
                                            GridItemSpan(2) // This span takes both columns
                                        },
                                    ) {
                                        WishlistInfluencerUI(
                                            vm = state,
                                            item = viewData,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Reading progress during composition makes this block recompose as the user pulls.
            // Using the value as the effect key restarts the effect for each new progress value.
            val masterProgress = pullRefreshState.progress
            LaunchedEffect(masterProgress) {
                // The effect reads pullRefreshState.progress again rather than the captured key,
                // so it stores the latest value. Anything at or below zero is stored as exactly
                // 0.0f. For example, dragging to 0.4 of the threshold stores 0.4 and the spinner
                // appears; letting go back to 0 stores 0.0 and hides it unless isRefresh is true.
                if (pullRefreshState.progress > 0) {
                    state.pullRefreshProgress.value = pullRefreshState.progress
                } else {
                    state.pullRefreshProgress.value = 0.0f
                }
            }

            // Load the next page once scrolling changes while the last item is visible.
            val scrollState = state.gridState.isScrollInProgress
            // Keyed on isScrollInProgress, this effect runs once on first composition and again
            // each time a scroll starts or ends, not on every scrolled frame.
            LaunchedEffect(scrollState) {
                // isLoadingMore is checked here and again inside fetchNextPagePostsIfNeeded, so a
                // load already in progress stops the request at either point.
                if (!canScrollForward(state.gridState) && !state.isLoadingMore.value) {
                    fetchNextPagePostsIfNeeded(state)
                }
            }
        }
    }
}

/**
 * Returns true unless the last visible item's index equals the grid's last index, so false means
 * the final grid item is on screen. Header, empty-state and footer items count as well as
 * products. Example: with 12 items and indices 6 to 11 visible, 11 equals 11 and the result is
 * false, so a page load may start. With nothing laid out, lastOrNull gives null, so the last
 * visible index is taken as 0, while totalItemsCount 0 makes maxCount -1. The result is true and
 * no load is triggered.
 */
fun canScrollForward(gridState: LazyGridState): Boolean {
    val scrollEndedAt = (gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0)
    val maxCount = (gridState.layoutInfo.totalItemsCount -1)  //item indices start at zero.
    val itemsLeftScroll = (scrollEndedAt != maxCount) //true while the last item isn't the last visible one
    return itemsLeftScroll
}

/**
 * Does nothing while isLoadingMore is set. If the wish collection view model reports no more data,
 * it leaves the flag false and returns without fetching. Otherwise it sets the flag to true before
 * calling fetchWishes(false), so scroll events arriving in the meantime skip the request. This
 * function never clears the flag after the fetch call.
 */
fun fetchNextPagePostsIfNeeded(state: WishlistDataVM) {
    if (!state.isLoadingMore.value) {
        if (!state.wishCollectionViewModel.isThereMoreData()) {
            state.isLoadingMore.value = false
            return
        }
        state.isLoadingMore.value = true

        state.fetchWishes(false)
        // The scroll event is logged only in EDIT mode, and only after a fetch has been started.
        if (state.mode.value == WishlistDataVM.Mode.EDIT) {
            Eventing.logEventAction("/wish-collection/edit-collection/scroll")
        }
    }
}
