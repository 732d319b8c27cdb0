/*
 * Renders global search results as one vertically scrolling list: an optional matching-brand row,
 * then either a single large creator card or a horizontal carousel of creators, then a staggered
 * grid of posts. The screen host supplies the view model and an integer UI tick, and the tick is
 * what triggers fresh copies of the brand, creator and post lists. While a results search is still
 * running, a loading skeleton is shown instead. In any mode other than results, nothing is drawn.
 * Scrolling near the end of the post grid asks the host whether to load the next page of posts.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.brands.search.MatchingBrand
import com.cyrorio.liketoknowit.compose.brands.viewmodels.MatchingBrandVM
import com.cyrorio.liketoknowit.compose.favoriteposts.GlobalSearchGridTapContext
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost
import com.cyrorio.liketoknowit.search.globalsearch.Mode

/**
 * Compose "stacked" results layout: a matching brand row, a creator horizontal carousel (or
 * exact-match single creator card), and a post grid.
 */
@Composable
fun GlobalSearchStackedContent(
    host: GlobalSearchScreenHost,
    modifier: Modifier = Modifier
) {
    val viewModel = host.globalSearchViewModel
    // Reading the tick's intValue here subscribes this composable to it, so when the host bumps
    // the tick the screen recomposes and every remember(uiTick) block below takes a new copy.
    val uiTick = host.globalSearchUiTick.intValue
    // The mode and isSearchDone together pick the state: RESULTS and done draws the list, RESULTS
    // and not done draws the skeleton, and any other mode returns with nothing drawn.
    val isResults = viewModel.mode == Mode.RESULTS && viewModel.isSearchDone
    val isSearching = viewModel.mode == Mode.RESULTS && !viewModel.isSearchDone

    if (isSearching) {
        GlobalSearchSearchingSkeleton(modifier)
        return
    }
    if (!isResults) return

    // Snapshots of the view model results, refreshed whenever the UI tick changes.
    val brands = remember(uiTick) {
        viewModel.matchingBrandsVM.brands.value.toList()
    }
    val publishers = remember(uiTick) {
        viewModel.resultsPublishers.toList()
    }
    val posts = remember(uiTick) {
        // Copying the list has a side effect: each post is marked as coming from search and given
        // a one-based position. The first post gets 1 and the third gets 3. This runs only when
        // the tick changes.
        viewModel.resultsPosts.toList().also { list ->
            list.forEachIndexed { index, p ->
                p.isFromSearch = true
                p.clickPosition = index + 1
            }
        }
    }
    val exactMatchPublisher = remember(uiTick) {
        // singleOrNull is non-null only when there is exactly one publisher; with zero publishers,
        // or two or more, it is null and the carousel branch is used instead.
        publishers.singleOrNull()
    }
    // An exact-match creator hides the brand row even when brands exist.
    val showBrandRow = brands.isNotEmpty() && exactMatchPublisher == null

    val listState = rememberLazyListState()

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .testTag("stacked_search_content"),
        state = listState
    ) {
        if (showBrandRow) {
            item(key = "brand_row") {
                // Only the first matching brand is shown.
                MatchingBrand(
                    state = MatchingBrandVM(brands.first())
                )
            }
        }

        // 1. Creator carousel / exact match card
        if (exactMatchPublisher != null) {
            item(key = "exact_match") {
                ExactMatchCreatorCard(
                    displayName = exactMatchPublisher.publisher.profile.displayName ?: "",
                    blogName = exactMatchPublisher.publisher.profile.blogName ?: "",
                    avatarUrl = exactMatchPublisher.publisher.profile.avatarUrl,
                    onClick = {
                        navigateToCreatorShop(exactMatchPublisher.publisher)
                    }
                )
            }
        } else if (publishers.isNotEmpty()) {
            item(key = "hdr_creators") {
                SectionHeader(title = stringResource(R.string.global_search_creators))
            }
            item(key = "creator_carousel") {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    itemsIndexed(
                        items = publishers.take(10),
                        key = { index, pwl -> "stacked_creator_${index}_${pwl.publisher.profile.id}" }
                    ) { _, pub ->
                        StackedCreatorCard(
                            displayName = pub.publisher.profile.displayName ?: "",
                            blogName = pub.publisher.profile.blogName ?: "",
                            avatarUrl = pub.publisher.profile.avatarUrl,
                            onClick = {
                                navigateToCreatorShop(pub.publisher)
                            }
                        )
                    }
                }
            }
        }

        // 2. Post grid
        if (posts.isNotEmpty()) {
            item(key = "hdr_posts") {
                SectionHeader(title = stringResource(R.string.global_search_hdr_posts))
            }
            item(key = "post_grid") {
                val staggeredState = rememberLazyStaggeredGridState()
                // The tap context reads straight from the view model's live lists, not from the
                // copies above. It keeps up to 20 ids each, so with 5 posts it holds 5 post ids.
                val tapContext = remember(uiTick) {
                    GlobalSearchGridTapContext(
                        first20PostIds = viewModel.resultsPosts.take(20).map { it.ltk.id },
                        first20CreatorIds = viewModel.resultsPublishers.take(20).map { it.publisher.profile.id }
                    )
                }
                GlobalSearchPostStaggeredGrid(
                    posts = posts,
                    lazyStaggeredGridState = staggeredState,
                    followPublisherDelegate = host,
                    globalSearchTapContext = tapContext,
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillParentMaxHeight(),
                    onNearEnd = {
                        if (host.shouldFetchMoreComposePostResults()) {
                            // The loader is optional; when it is null, the next page is still
                            // requested without showing it.
                            host.loader?.startLoading()
                            // The callback passed to searchPosts is empty, so completion is
                            // handled through the view model and the UI tick rather than here.
                            viewModel.searchPosts {}
                        }
                    }
                )
            }
        }
    }
}

/**
 * Draws a full-width row for the single matching creator: a 64dp circular avatar cropped to fill,
 * then the display name and, below it, the blog name. The whole row, including its padding, is
 * clickable because clickable comes before padding in the modifier chain. The blog name line is
 * left out when the string is empty. Callers pass an empty string for a null blog name, so a null
 * blog name also hides it. Both text lines are limited to one line and end in an ellipsis.
 */
@Composable
private fun ExactMatchCreatorCard(
    displayName: String,
    blogName: String,
    avatarUrl: String?,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(avatarUrl)
                .crossfade(true)
                .build(),
            contentDescription = displayName,
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop
        )
        Column(
            modifier = Modifier.padding(start = 12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = displayName,
                color = TextColors.stronger,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = appFontFamily,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (blogName.isNotEmpty()) {
                Text(
                    text = blogName,
                    color = TextColors.weak,
                    fontSize = 14.sp,
                    fontFamily = appFontFamily,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * Draws one fixed-width carousel item, 90dp wide, so every creator takes the same horizontal
 * space, with the carousel adding 12dp between items. The 72dp avatar is cropped to a circle, and
 * the display name below it is centred, limited to one line and ellipsised within that width.
 * Tapping anywhere in the column calls onClick.
 */
@Composable
fun StackedCreatorCard(
    displayName: String,
    blogName: String,
    avatarUrl: String?,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(90.dp)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(avatarUrl)
                .crossfade(true)
                .build(),
            contentDescription = displayName,
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = displayName,
            modifier = Modifier.fillMaxWidth(),
            color = TextColors.stronger,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = appFontFamily,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
