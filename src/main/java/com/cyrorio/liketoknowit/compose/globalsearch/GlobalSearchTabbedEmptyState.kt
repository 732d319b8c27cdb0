/*
 * Renders the search screen's idle content as one vertically scrolling list with up to three
 * optional sections. These are a horizontal carousel of recently viewed creators, at most five
 * recent search terms under a header with a Clear button, and every popular search term. Each
 * section is emitted only when its input list is non-empty, so all-empty inputs give an empty
 * list. Term taps go through wrapper lambdas that call the optional section-specific callback
 * first and then the shared onTermTapped. Avatar taps hand the tapped Publisher to
 * onCreatorTapped.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.publishers.model.Publisher

/**
 * Tabbed search empty state: recently viewed creators, the latest recent searches
 * (with a Clear button), and popular searches.
 */
@Composable
fun GlobalSearchTabbedEmptyState(
    recentSearchTerms: List<String>,
    popularSearchTerms: List<String>,
    onTermTapped: (String) -> Unit,
    onClearRecents: () -> Unit,
    modifier: Modifier = Modifier,
    onRecentTermTapped: ((String) -> Unit)? = null,
    onPopularTermTapped: ((String) -> Unit)? = null,
    recentCreators: List<Publisher> = emptyList(),
    onCreatorTapped: (Publisher) -> Unit = {},
) {
    // The recent-specific callback runs before the shared one. When onRecentTermTapped is null,
    // only onTermTapped runs.
    val handleRecentClick = { term: String ->
        onRecentTermTapped?.invoke(term)
        onTermTapped(term)
    }
    // Same ordering as for recents: onPopularTermTapped, if given, fires before onTermTapped.
    val handlePopularClick = { term: String ->
        onPopularTermTapped?.invoke(term)
        onTermTapped(term)
    }

    val listState = rememberLazyListState()
    // Caps the recent terms at five in their given order, so eight stored terms show the first
    // five. The keys and the scroll effect below both use this trimmed list rather than
    // recentSearchTerms.
    val displayedRecents = recentSearchTerms.take(5)

    // Keyed only on the two sizes, so the list jumps back to the top when either count changes,
    // such as Clear taking recents from 5 to 0. A change that keeps both sizes equal, like
    // reordering the same terms, does not re-run the effect and the scroll position is kept.
    LaunchedEffect(recentCreators.size, displayedRecents.size) {
        listState.scrollToItem(0)
    }

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .testTag("tabbed_empty_state"),
        state = listState
    ) {
        // The whole carousel is a single LazyColumn item with a fixed key, so it is placed as one
        // unit above the term sections.
        if (recentCreators.isNotEmpty()) {
            item(key = "recently_viewed_creators_section") {
                RecentlyViewedCreatorsSection(
                    creators = recentCreators,
                    onCreatorTapped = onCreatorTapped
                )
            }
        }

        if (displayedRecents.isNotEmpty()) {
            // SpaceBetween puts the title at the start and the Clear button at the end of the
            // header row.
            item(key = "hdr_recent") {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.recent_searches),
                        color = TextColors.stronger,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = appFontFamily
                    )
                    // Clear only invokes onClearRecents. The rows disappear only after the caller
                    // recomposes with a shorter recentSearchTerms.
                    LTKButton(
                        text = stringResource(R.string.clear),
                        onClick = onClearRecents,
                        style = LTKButtonStyle.NeutralWeak
                    )
                }
            }
            // Keys are built from the term text, so each row keeps its identity when terms shift
            // position. This relies on the displayed recent terms being distinct from one another.
            items(displayedRecents.size, key = { index -> "recent_${displayedRecents[index]}" }) { index ->
                val term = displayedRecents[index]
                SearchTermRow(
                    term = term,
                    iconRes = R.drawable.ic_search_global,
                    onClick = { handleRecentClick(term) }
                )
            }
        }

        if (popularSearchTerms.isNotEmpty()) {
            item(key = "hdr_popular") {
                Text(
                    text = stringResource(R.string.popular_searches),
                    modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
                    color = TextColors.stronger,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = appFontFamily
                )
            }
            // Popular terms are not capped. The "popular_" prefix keeps keys apart from recent
            // ones when a term appears in both sections, for example "recent_boots" and
            // "popular_boots".
            items(popularSearchTerms.size, key = { index -> "popular_${popularSearchTerms[index]}" }) { index ->
                val term = popularSearchTerms[index]
                SearchTermRow(
                    term = term,
                    iconRes = R.drawable.ic_search_global,
                    onClick = { handlePopularClick(term) }
                )
            }
        }
    }
}

/**
 * Shows a header, then a horizontally scrolling row with one avatar per creator, then 8dp of
 * spacing. It emits nothing for an empty list, even though the caller also checks this.
 */
@Composable
private fun RecentlyViewedCreatorsSection(
    creators: List<Publisher>,
    onCreatorTapped: (Publisher) -> Unit,
    modifier: Modifier = Modifier
) {
    if (creators.isEmpty()) return

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.recently_viewed_creators),
            modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
            color = TextColors.stronger,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = appFontFamily
        )
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("recently_viewed_creators_carousel"),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            items(
                count = creators.size,
                key = { index -> "rv_tabbed_${creators[index].profile.id}" }
            ) { index ->
                val creator = creators[index]
                RecentCreatorAvatar(
                    displayName = creator.profile.displayName ?: "",
                    photoUrl = creator.profile.avatarUrl,
                    onClick = { onCreatorTapped(creator) }
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
    }
}

/**
 * A clickable search term row with a leading icon and the term text, vertically centered.
 */
@Composable
private fun SearchTermRow(
    term: String,
    iconRes: Int,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the whole padded row is the tap target, not just the icon
    // and text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description, so accessibility services announce only the term
        // text.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = TextColors.weak
        )
        // The 12dp start padding on the text is the only gap between icon and term, because the
        // row uses Arrangement.Start without spacing.
        Text(
            text = term,
            modifier = Modifier.padding(start = 12.dp),
            color = TextColors.stronger,
            fontSize = 15.sp,
            fontFamily = appFontFamily
        )
    }
}
