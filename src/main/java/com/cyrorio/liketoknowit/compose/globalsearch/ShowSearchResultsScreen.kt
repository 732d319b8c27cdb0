/*
 * Renders the global search results screen from the host's shared view model. A view state
 * (incremental suggestions, loading skeleton or tabbed data) is derived from the model's mode and
 * done flag, keyed on a tick counter that every callback increments after it changes the model.
 * Two effects run on the side: one logs page views and one debounces typed text into incremental
 * searches. Submitting a query resets the tab and the scroll positions, and back clears the query
 * text and returns to click-in mode before popping the app backstack.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.appeventtracking.AutoCompleteQueryType
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost
import com.cyrorio.liketoknowit.search.globalsearch.Mode
import kotlinx.coroutines.delay

@Composable
fun ShowSearchResultsScreen(host: GlobalSearchScreenHost) {
    val vm = host.globalSearchViewModel
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()

    // Reading the tick subscribes this composable to it, and passing it as a remember key
    // re-derives the state after every increment.
    val tick = vm.composeUiTick.intValue
    // Example: INCREMENTAL mode always gives INCREMENTAL, whatever isSearchDone is. RESULTS with
    // isSearchDone false gives SEARCHING. RESULTS once done, or any other mode such as CLICK_IN,
    // gives DATA.
    val state = remember(tick, vm.mode, vm.isSearchDone) {
        when {
            vm.mode == Mode.INCREMENTAL -> TabbedSearchViewState.INCREMENTAL
            vm.mode == Mode.RESULTS && !vm.isSearchDone -> TabbedSearchViewState.SEARCHING
            else -> TabbedSearchViewState.DATA
        }
    }

    val submittedQuery = vm.composeLastSubmittedQuery
    val activeTab = vm.composeResultsTabIndex

    // Log the results page view whenever the submitted query or the active tab changes.
    LaunchedEffect(submittedQuery, activeTab) {
        // Values are re-read from the model inside the effect, and a blank query skips logging, as
        // happens after back clears it.
        val q = vm.composeLastSubmittedQuery
        if (q.isBlank()) return@LaunchedEffect
        EventTrackingManager.logSearchResultsPage(q, resultsTabSlug(vm.composeResultsTabIndex))
    }

    // Debounced incremental search while on Search Results; skip if the line matches the last Enter-submitted query.
    val typedForDebounce = vm.composeResultsBarText
    LaunchedEffect(typedForDebounce) {
        // Example: typing "sh" then "sho" within 400 ms restarts this effect with the new key, so
        // only "sho" is searched. Checking against the submitted query first avoids waiting on
        // text that Enter has just submitted.
        val typed = vm.composeResultsBarText
        if (typed.isBlank()) return@LaunchedEffect
        if (typed == vm.composeLastSubmittedQuery) return@LaunchedEffect
        delay(400L)
        // The text and submit state can change during the delay, so both are checked again before
        // searching.
        if (typed != vm.composeResultsBarText) return@LaunchedEffect
        if (typed == vm.composeLastSubmittedQuery) return@LaunchedEffect
        vm.searchIncremental(typed)
        // The tick is bumped so the view state is re-derived from whatever the search changed.
        vm.composeUiTick.intValue++
    }

    // Blank or whitespace-only queries are ignored entirely, with no search, logging or reset.
    val onSubmitQuery = remember(vm) {
        { query: String, queryType: AutoCompleteQueryType ->
            if (query.isNotBlank()) {
                // Bar text and submitted query are set to the same value, so the debounce effect
                // sees them equal and starts no incremental search for this text.
                vm.composeResultsBarText = query
                vm.composeLastSubmittedQuery = query
                // While mode is RESULTS and this flag stays false, the body shows the searching
                // skeleton.
                vm.isSearchDone = false
                vm.addGlobalSearchTerm(query)
                vm.searchResults(query, Mode.RESULTS, queryType)
                EventTrackingManager.logSearchQuerySubmitted(query, queryType.slug)
                // Each submit opens the top results tab (index 0 in resultsTabSlug) and resets every
                // tab's saved scroll position to the top, so new results never open at an old
                // offset.
                vm.composeResultsTabIndex = 0
                vm.composeTopResultsScrollIndex = 0
                vm.composeTopResultsScrollOffset = 0
                vm.composeCreatorsScrollIndex = 0
                vm.composeCreatorsScrollOffset = 0
                vm.composePostsScrollIndex = 0
                vm.composePostsScrollOffset = 0
                vm.composeBrandsScrollIndex = 0
                vm.composeBrandsScrollOffset = 0
                // The tick is incremented last, after every field write, so the state is
                // re-derived from the finished update.
                vm.composeUiTick.intValue++
                focusManager.clearFocus()
            }
        }
    }

    // Both texts are cleared before anything else, so the page-view and debounce effects return
    // early on a blank query. Mode is set to CLICK_IN before the click-in fetch runs in the
    // screen's remembered scope.
    val onBack = remember(vm, scope) {
        {
            vm.composeResultsBarText = ""
            vm.composeLastSubmittedQuery = ""
            vm.composeSavedIncrementalText = ""
            vm.mode = Mode.CLICK_IN
            vm.fetchClickIn(scope)
            vm.composeUiTick.intValue++
            Backstack.onAppBack()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .background(RunwayColors.baseWhite)
            .UiTracking(
                testTag = "search_results_screen",
                trackingAttrs = mapOf("eventType" to "Page", "screenSlug" to "search-results", "extraProps" to "${mapOf("data-query" to vm.composeLastSubmittedQuery)}"),
            ),
    ) {
        // The title shows only once a query has been submitted.
        if (submittedQuery.isNotBlank()) {
            Text(
                text = submittedQuery,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(top = 8.dp, bottom = 4.dp),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = appFontFamily,
                color = TextColors.stronger,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        val onBarTextChanged = remember(vm) {
            { t: String -> vm.composeResultsBarText = t }
        }
        val onBarSubmit = remember(onSubmitQuery) {
            { t: String -> onSubmitQuery(t, AutoCompleteQueryType.TYPED) }
        }
        // With text in the bar: clear it (leaving incremental mode for the results view).
        // With an empty bar: behave like back.
        val onBarClear = remember(vm, onBack) {
            {
                // Example: with "sho" in the bar in INCREMENTAL mode, a tap empties the bar and
                // sets RESULTS with isSearchDone true, so the state becomes DATA and the previous
                // results show again. A second tap on the now-empty bar runs onBack.
                if (vm.composeResultsBarText.isNotEmpty()) {
                    vm.composeResultsBarText = ""
                    if (vm.mode == Mode.INCREMENTAL) {
                        vm.mode = Mode.RESULTS
                        vm.isSearchDone = true
                        vm.composeUiTick.intValue++
                    }
                } else {
                    onBack()
                }
            }
        }
        GlobalSearchComposeBar(
            query = vm.composeResultsBarText,
            onQueryChange = onBarTextChanged,
            onSubmit = onBarSubmit,
            onClearClicked = onBarClear,
            onBack = onBack,
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            when (state) {
                TabbedSearchViewState.SEARCHING -> GlobalSearchSearchingSkeleton()
                TabbedSearchViewState.DATA -> TabbedDataContent(host, vm)
                TabbedSearchViewState.INCREMENTAL -> {
                    val incQuery = vm.composeResultsBarText
                    // No keys are needed, because the lambda captures nothing from this
                    // composition.
                    val navigatePublisher = remember {
                        { publisher: Publisher -> navigateToCreatorShop(publisher) }
                    }
                    val onSuggestionTapped = remember(vm, onSubmitQuery) {
                        { term: String ->
                            vm.composeSavedIncrementalText = vm.composeResultsBarText
                            vm.composeResultsBarText = term
                            onSubmitQuery(term, AutoCompleteQueryType.SUGGESTED)
                        }
                    }
                    val onOpenAsk = remember(host) {
                        { query: String -> openAskForQuery(query, host) }
                    }
                    IncrementalSuggestionsContent(
                        vm = vm,
                        tick = tick,
                        incQuery = incQuery,
                        onSuggestionTapped = onSuggestionTapped,
                        onNavigatePublisher = navigatePublisher,
                        onOpenAsk = onOpenAsk,
                    )
                }
                else -> Unit
            }
        }
    }
}

/**
 * Maps a results tab index to its tracking slug. Example: 3 gives "products", and any index
 * outside 0 to 4 gives "unknown". Index 0 is the tab that every submit selects.
 */
private fun resultsTabSlug(tabIndex: Int): String =
    when (tabIndex) {
        0 -> "top-results"
        1 -> "creators"
        2 -> "posts"
        3 -> "products"
        4 -> "brands"
        else -> "unknown"
    }
