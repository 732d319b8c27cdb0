/*
 * Draws the tabbed global search. GlobalSearchTabbedSurface chooses from the view model's mode
 * between the pre-search landing (search bar, recent and popular searches, recent creators) and
 * the results screen. The other composables are the pieces those screens use: bar, skeletons,
 * tabs, suggestion lists and creator rows. State lives in GlobalSearchViewModel rather than in
 * Compose. Its lists are copied inside remember blocks keyed by composeUiTick, so every handler
 * that changes search state also increments the tick; without that increment the screen keeps
 * showing the old copies until something else recomposes it.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import coil.compose.AsyncImage
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.AutoCompleteQueryType
import com.cyrorio.liketoknowit.compose.brands.search.MatchingBrands
import com.cyrorio.liketoknowit.compose.discover.DiscoverDataVM
import com.cyrorio.liketoknowit.compose.genchat.consumer.ui.GenChatViewModel
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.Screen
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewModel
import com.cyrorio.liketoknowit.search.globalsearch.Mode

/**
 * Tabbed Global Search Compose host: before a search, the search bar over the recent and popular
 * searches and the recently viewed creators (a tap searches or opens the creator); once a search is
 * typed or submitted, the results screen with its tabs. [discoverDataVm] is the discover landing
 * the search was opened from, whose trending topics are offered as popular searches when search
 * has none of its own.
 */
@Composable
fun GlobalSearchTabbedSurface(host: GlobalSearchScreenHost, discoverDataVm: DiscoverDataVM?) {
    // Everything below reads and writes this view model; the host owns it.
    val vm = host.globalSearchViewModel
    // This scope belongs to the composition, so the click-in refetch started from it is cancelled
    // if the surface leaves the screen.
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // Reading the tick here subscribes this composable to it, so every increment recomposes the
    // surface and re-runs the mode check below; the value also keys the copied lists.
    val tick = vm.composeUiTick.intValue

    // Both the results mode and the incremental mode hand the whole screen to
    // ShowSearchResultsScreen and skip building the landing.
    if (vm.mode == Mode.RESULTS || vm.mode == Mode.INCREMENTAL) {
        ShowSearchResultsScreen(host)
        return
    }

    // Built once per view model and shared by typing submits and term taps. It ignores blank text.
    // Otherwise it sets both bar texts, marks the search not done, stores the term among the
    // recents and starts a results search with the given query type. It then returns to the first
    // tab, increments the tick and hides the keyboard. The focus manager is captured from the
    // composition that built the lambda.
    val onSubmitQuery = remember(vm) {
        { query: String, queryType: AutoCompleteQueryType ->
            if (query.isNotBlank()) {
                vm.composeResultsBarText = query
                vm.composeLastSubmittedQuery = query
                vm.isSearchDone = false
                vm.addGlobalSearchTerm(query)
                vm.searchResults(query, Mode.RESULTS, queryType)
                // Index 0 is top results in resultsTabs, so every new search opens on that tab,
                // whatever tab was selected before.
                vm.composeResultsTabIndex = 0
                // The increment recomposes the surface, so the mode check at the top runs again
                // against the new search.
                vm.composeUiTick.intValue++
                focusManager.clearFocus()
            }
        }
    }
    // toList takes a copy, so later changes to the view model's list reach the screen only when
    // the tick changes.
    val recentTerms = remember(tick) { vm.clickInSearchTerms.toList() }
    val popularTerms = remember(tick) {
        // The view model's suggested keywords take precedence. Only when they are empty does the
        // landing fall back to the discover trending topics, keeping each card's "title" extra and
        // dropping cards whose title is missing or blank. For example, cards titled "Boots", ""
        // and missing give ["Boots"]; with no discover view model the list stays empty.
        vm.suggestedKeywords.toList().ifEmpty {
            discoverDataVm?.v2DiscoverTrendingTopics?.value.orEmpty()
                .mapNotNull { card -> card.extras["title"]?.takeIf { it.isNotBlank() } }
        }
    }
    // Copied like the recent terms and refreshed only when the tick changes.
    val recentCreators = remember(tick) { vm.clickInRecentInfluencers.toList() }

    Column(
        modifier = Modifier
            .testTag("global_search_tabbed_surface")
            .fillMaxSize()
            .statusBarsPadding()
            .background(RunwayColors.baseWhite),
    ) {
        // Typing updates both the search bar text and the results bar text, and it starts an
        // incremental search only for non-blank text. The clear button empties only the search bar
        // text and leaves the results bar text as it was. Every handler increments the tick so the
        // new text shows.
        GlobalSearchComposeBar(
            query = vm.getComposeSearchBarText(),
            onQueryChange = { text ->
                vm.setComposeSearchBarText(text)
                vm.composeResultsBarText = text
                if (text.isNotBlank()) {
                    // Incremental search is what switches the view model toward suggestions; text
                    // made only of spaces updates the bar without searching.
                    vm.searchIncremental(text)
                }
                vm.composeUiTick.intValue++
            },
            onSubmit = { text -> onSubmitQuery(text, AutoCompleteQueryType.TYPED) },
            onClearClicked = {
                vm.setComposeSearchBarText("")
                vm.composeUiTick.intValue++
            },
            onBack = { Backstack.onAppBack() },
        )
        // A tap on a recent search and a tap on a popular search both submit with the RECENT query
        // type, because one callback serves both lists.
        GlobalSearchTabbedEmptyState(
            recentSearchTerms = recentTerms,
            popularSearchTerms = popularTerms,
            onTermTapped = { term -> onSubmitQuery(term, AutoCompleteQueryType.RECENT) },
            onClearRecents = {
                for (term in recentTerms) {
                    // Iterates the remembered copy, which removing terms cannot change. It then
                    // empties the in-memory list, refetches the click-in data on the composition
                    // scope and increments the tick so the empty list shows at once.
                    vm.removeGlobalSearchTerm(term)
                }
                vm.clickInSearchTerms.clear()
                vm.fetchClickIn(scope)
                vm.composeUiTick.intValue++
            },
            recentCreators = recentCreators,
            onCreatorTapped = { publisher -> navigateToCreatorShop(publisher) },
        )
    }
}

/**
 * The search bar: a back button, the text field ([placeholder] while empty) that submits on the
 * keyboard's search action, and with [showClearButton] a button that clears it.
 */
@Composable
fun GlobalSearchComposeBar(
    query: String,
    onQueryChange: (String) -> Unit,
    onSubmit: (String) -> Unit,
    onClearClicked: () -> Any?,
    onBack: () -> Any?,
    placeholder: String? = null,
    showClearButton: Boolean = true,
) {
    // Back button, field and optional clear button, in that order; only the field's box takes the
    // spare width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("global_search_compose_bar")
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Whatever onBack returns is ignored; the Any? return type just lets callers pass
        // functions that return a value.
        IconButton(onClick = { onBack() }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back), tint = TextColors.stronger)
        }
        Box(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(20.dp))
                .background(RunwayColors.baseGreyBlue100)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The placeholder sits in the same Box underneath the field, and BasicTextField draws
            // no background of its own, so the placeholder shows through only while the query is
            // empty.
            if (query.isEmpty()) {
                Text(
                    text = placeholder ?: stringResource(R.string.search_fashion_home_and_more),
                    color = TextColors.weak,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The field is controlled: it always shows query, so typed text appears only once
            // onQueryChange has fed the new value back in through the caller's state.
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSubmit(query) }),
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("global_search_compose_bar_field"),
            )
        }
        // The clear button is also hidden while the field is empty, even when showClearButton is
        // true.
        if (showClearButton && query.isNotEmpty()) {
            IconButton(onClick = { onClearClicked() }) {
                Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.clear), tint = TextColors.stronger)
            }
        }
    }
}

/** Grey placeholder rows and tiles shown while a search runs. */
@Composable
fun GlobalSearchSearchingSkeleton(modifier: Modifier = Modifier) {
    // The placeholder colour is light grey at 40% alpha, shared by every shape in this skeleton.
    val placeholder = Color.LightGray.copy(alpha = 0.4f)
    Column(
        modifier = modifier
            .fillMaxSize()
            .testTag("global_search_searching_skeleton")
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Four 72dp avatars; a 36dp corner radius on a 72dp box draws a circle.
            repeat(4) {
                Box(modifier = Modifier.size(72.dp).clip(RoundedCornerShape(36.dp)).background(placeholder))
            }
        }
        // Three rows of two tiles, each tile taking half the width and 180dp of height, to stand
        // in for result cards.
        repeat(3) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                repeat(2) {
                    Box(modifier = Modifier.weight(1f).height(180.dp).clip(RoundedCornerShape(8.dp)).background(placeholder))
                }
            }
        }
    }
}

/** The results tabs, by their index in the results tracking (products have no tab here). */
private val resultsTabs = listOf(
    0 to R.string.global_search_tab_top_results,
    1 to R.string.global_search_creators,
    2 to R.string.posts,
    4 to R.string.global_search_tab_brands,
)

/**
 * The results of the submitted search in tabs: top results (brands, creators and posts stacked),
 * the matching creators, the posts and the matching brands; the tab is kept in the view model.
 */
@Composable
fun TabbedDataContent(host: GlobalSearchScreenHost, vm: GlobalSearchViewModel) {
    val tick = vm.composeUiTick.intValue
    // Maps the stored tracking index to a tab position. An index with no tab gives -1, which is
    // raised to 0 (top results). For example, 4 selects position 3 (brands), while 3 (products,
    // which has no tab here) falls back to the first tab.
    val selected = resultsTabs.indexOfFirst { it.first == vm.composeResultsTabIndex }.coerceAtLeast(0)
    Column(modifier = Modifier.fillMaxSize()) {
        // The indicator is placed at the tab position of the selected tab, not at the stored
        // tracking index.
        TabRow(
            selectedTabIndex = selected,
            containerColor = RunwayColors.baseWhite,
            contentColor = TextColors.stronger,
            indicator = { TabRowDefaults.SecondaryIndicator(Modifier.tabIndicatorOffset(it[selected]), color = RunwayColors.creator.teal400) },
        ) {
            // A tap stores the tab's tracking index rather than its position, then increments the
            // tick so the selection and the content switch.
            resultsTabs.forEachIndexed { position, (tabIndex, label) ->
                Tab(
                    selected = position == selected,
                    onClick = {
                        vm.composeResultsTabIndex = tabIndex
                        vm.composeUiTick.intValue++
                    },
                    text = { Text(stringResource(label)) },
                )
            }
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Dispatches on the tracking index of the selected tab, so the else branch is the
            // brands tab (index 4).
            when (resultsTabs[selected].first) {
                0 -> GlobalSearchStackedContent(host)
                1 -> {
                    // The creator list is copied at the current tick, like the landing's lists.
                    val creators = remember(tick) { vm.resultsPublishers.toList() }
                    // A three-column grid of creator cards with 16dp between rows.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxSize().testTag("global_search_creators_tab"),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        items(creators) { creator ->
                            val profile = creator.publisher.profile
                            // Missing profile fields become empty strings, and a tap opens that
                            // creator's shop.
                            StackedCreatorCard(
                                displayName = profile.displayName.orEmpty(),
                                blogName = profile.blogName.orEmpty(),
                                avatarUrl = profile.avatarUrl.orEmpty(),
                                onClick = { navigateToCreatorShop(creator.publisher) },
                            )
                        }
                    }
                }
                // The grid state is remembered inside this when branch, so it is dropped when
                // another tab is chosen; returning to posts starts at the top.
                2 -> GlobalSearchComposePostResults(host, rememberLazyStaggeredGridState())
                else -> MatchingBrands(vm.matchingBrandsVM)
            }
        }
    }
}

/**
 * The suggestions for the text being typed ([incQuery]): asking LTK about it, then the suggested
 * searches, brands and creators; [tick] is the view model's UI tick the lists are read at.
 */
@Composable
fun IncrementalSuggestionsContent(
    vm: GlobalSearchViewModel,
    tick: Int,
    incQuery: String,
    onSuggestionTapped: (String) -> Unit,
    onNavigatePublisher: (Publisher) -> Unit,
    onOpenAsk: (String) -> Unit,
) {
    // These copies are keyed by the tick the caller passes in rather than by one read here, so the
    // caller decides when the suggestion lists refresh.
    val prefixes = remember(tick) { vm.incrementalPrefixes.toList() }
    val brands = remember(tick) { vm.incrementalBrandPrefixes.toList() }
    val publishers = remember(tick) { vm.incrementalPublishers.toList() }
    LazyColumn(modifier = Modifier.fillMaxSize().testTag("global_search_incremental_suggestions")) {
        // The ask row appears only for non-blank text and embeds the typed text unchanged,
        // surrounding spaces included.
        if (incQuery.isNotBlank()) {
            item {
                SuggestionRow(stringResource(R.string.global_search_ask_ltk, incQuery)) { onOpenAsk(incQuery) }
            }
        }
        // Order is suggested searches, then brands, then creators. A search or brand tap submits
        // its name as a query, while a creator tap opens that creator instead of searching.
        items(prefixes) { prefix -> SuggestionRow(prefix.name) { onSuggestionTapped(prefix.name) } }
        items(brands) { brand ->
            val name = brand.brandName.orEmpty()
            // A brand with no name shows an empty row and passes an empty string to
            // onSuggestionTapped.
            SuggestionRow(name) { onSuggestionTapped(name) }
        }
        items(publishers) { item ->
            val name = item.publisher.profile.displayName.orEmpty()
            SuggestionRow(name) { onNavigatePublisher(item.publisher) }
        }
    }
}

/**
 * A full-width, single-line text row that ellipsizes. Because clickable comes before padding, the
 * padded area is part of the tap target.
 */
@Composable
private fun SuggestionRow(text: String, onClick: () -> Unit) {
    Text(
        text = text,
        color = TextColors.stronger,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    )
}

/** Opens the shop of [publisher]. */
fun navigateToCreatorShop(publisher: Publisher) {
    ScreenNavigation.showProfileShop(publisher)
}

/** Opens the LTK assistant with [query] as the question; the search leaves its keyboard first. */
fun openAskForQuery(query: String, host: GlobalSearchScreenHost) {
    // The tick is incremented before navigating, so the search screen recomposes with the latest
    // state.
    host.globalSearchViewModel.composeUiTick.intValue++
    GenChatViewModel.stashDeeplinkForNextLaunch(query, true)
    Backstack.navigateTo(Screen.GenChat())
}

/** Grey placeholder rows shown while the recent searches and creators load. */
@Composable
fun GlobalSearchClickInSkeleton(modifier: Modifier = Modifier) {
    // Uses the same placeholder colour as the searching skeleton.
    val placeholder = Color.LightGray.copy(alpha = 0.4f)
    Column(
        modifier = modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Four 64dp circles stand for the recent creators, and five 20dp bars below them stand
            // for the recent searches.
            repeat(4) { Box(modifier = Modifier.size(64.dp).clip(CircleShape).background(placeholder)) }
        }
        repeat(5) {
            Box(modifier = Modifier.fillMaxWidth().height(20.dp).clip(RoundedCornerShape(4.dp)).background(placeholder))
        }
    }
}

/** A recently viewed creator in a carousel: the avatar over the name. */
@Composable
fun RecentCreatorAvatar(displayName: String, photoUrl: String?, onClick: () -> Unit) {
    Column(
        modifier = Modifier.width(72.dp).clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The grey background shows behind the clipped circle, so there is a grey disc wherever
        // the image has not drawn.
        AsyncImage(
            model = photoUrl,
            contentDescription = displayName,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(64.dp).clip(CircleShape).background(RunwayColors.baseGreyBlue100),
        )
        // The name is centred and cut to one line within the 72dp column, so long names end in an
        // ellipsis.
        Text(
            text = displayName,
            color = TextColors.stronger,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        )
    }
}

/** A recently viewed creator in a list: the avatar beside the name. */
@Composable
fun RecentCreatorRow(displayName: String, avatarUrl: String?, onTap: () -> Unit) {
    // Because clickable comes before padding, the whole padded row responds to a tap, not just the
    // avatar and name.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onTap).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AsyncImage(
            model = avatarUrl,
            contentDescription = displayName,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(40.dp).clip(CircleShape).background(RunwayColors.baseGreyBlue100),
        )
        Text(
            text = displayName,
            color = TextColors.stronger,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 12.dp),
        )
    }
}

/** A recent search in a list; a tap searches it again. */
@Composable
fun RecentSearchTermRow(searchTerm: String, onTap: () -> Unit) {
    // Reuses the suggestion row, so recent searches look and tap exactly like suggestions.
    SuggestionRow(searchTerm, onTap)
}

/**
 * The stacked search's start: the recently viewed creators, the recent searches (with a button
 * that removes them) and the suggested searches.
 */
@Composable
fun GlobalSearchStackedEmptyState(
    recentInfluencers: List<Publisher>,
    searchTerms: List<String>,
    suggestedKeywords: List<String>,
    onInfluencerClick: (Publisher) -> Unit,
    onSearchTermClick: (String) -> Unit,
    onRemoveSearchTerm: () -> Unit,
) {
    // Order is creators, then a clear button shown only when there are recent searches, then
    // recent searches, then suggested keywords. Both term lists use the same row and the same
    // callback, so a tap cannot tell a recent term from a suggested one.
    LazyColumn(modifier = Modifier.fillMaxSize().testTag("global_search_stacked_empty_state")) {
        items(recentInfluencers) { publisher ->
            RecentCreatorRow(publisher.profile.displayName.orEmpty(), publisher.profile.avatarUrl) { onInfluencerClick(publisher) }
        }
        if (searchTerms.isNotEmpty()) {
            item {
                // onRemoveSearchTerm takes no term, so the button stands for removing all recent
                // searches at once.
                TextButton(onClick = onRemoveSearchTerm, modifier = Modifier.padding(horizontal = 8.dp)) {
                    Text(stringResource(R.string.clear))
                }
            }
        }
        items(searchTerms) { term -> RecentSearchTermRow(term) { onSearchTermClick(term) } }
        items(suggestedKeywords) { term -> RecentSearchTermRow(term) { onSearchTermClick(term) } }
    }
}

/** [suggestion] with the part that matches the typed [query] (ignoring case) in bold. */
internal fun highlightedSuggestion(suggestion: String, query: String): AnnotatedString = buildAnnotatedString {
    // A blank query gives -1 and no bold. Otherwise the trimmed query is both searched for and
    // measured, and the bold part keeps the suggestion's own casing. For example, "Red Dress" with
    // " dre" trims to "dre", which matches at 4 and ends at 7, giving "Red " + bold "Dre" + "ss".
    // Only the first match is bolded.
    val start = if (query.isBlank()) -1 else suggestion.indexOf(query.trim(), ignoreCase = true)
    if (start < 0) {
        append(suggestion)
    } else {
        // Measured with the trimmed length, because the match was found with the trimmed query.
        val end = start + query.trim().length
        append(suggestion.substring(0, start))
        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(suggestion.substring(start, end)) }
        append(suggestion.substring(end))
    }
}

/** A section's title over its rows. */
@Composable
fun SectionHeader(title: String) {
    Text(
        text = title,
        color = TextColors.stronger,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
    )
}
