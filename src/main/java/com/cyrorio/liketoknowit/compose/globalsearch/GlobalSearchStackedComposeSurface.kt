/*
 * Renders the stacked global search screen by mapping the view model's mode and search-done flag
 * to one of four view states and showing the matching content below a search bar. The view model's
 * composeUiTick counter drives recomposition: each action that changes view-model data increments
 * it, and that re-keys the remembered view state, the reveal readiness and the list snapshots.
 * Typing goes through a 400 ms debounce into incremental search, while submitting runs a full
 * search and records the query. Back from results restores the draft that preceded a tapped
 * suggestion. An initial skeleton gate stays up for at least 300 ms after content is ready and at
 * most 5000 ms overall.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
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
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.appeventtracking.AutoCompleteQueryType
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.theme.appFontFamily
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost
import com.cyrorio.liketoknowit.search.globalsearch.Mode

import kotlinx.coroutines.delay

/**
 * Stacked Global Search Compose host: search bar over click-in content, incremental suggestions
 * ([IncrementalSuggestionsContent]), a searching skeleton or [TabbedDataContent].
 *
 * Hoisted state: search text and the last submitted query.
 */
private const val GlobalSearchStackedInitialRevealMinMs = 300L
private const val GlobalSearchStackedInitialRevealMaxMs = 5000L

@Composable
fun GlobalSearchStackedComposeSurface(host: GlobalSearchScreenHost) {
    val vm = host.globalSearchViewModel
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // Reading intValue here subscribes this composable to the tick, so every increment recomposes
    // it and invalidates each remember keyed on globalSearchUiTick.
    val globalSearchUiTick = vm.composeUiTick.intValue

    // Keyed on the tick because isInitialSearchRevealContentReady is a plain call, and
    // derivedStateOf tracks only snapshot state read inside it, so a fresh instance forces a
    // re-read after data changes.
    val initialRevealReady = remember(globalSearchUiTick) {
        derivedStateOf { vm.isInitialSearchRevealContentReady() }
    }
    // The skeleton stays until the reveal is both marked complete and content-ready; for example,
    // complete with content not ready still shows it.
    val showInitialSearchSkeleton = remember {
        derivedStateOf {
            !vm.isInitialSearchRevealComplete.value || !initialRevealReady.value
        }
    }

    // A missing query argument becomes an empty string, so a plain open starts with a blank draft
    // and no automatic search.
    val initialSearchString = remember { host.arguments.getString("ARG_QUERY", null) ?: "" }
    val queryHint = remember { host.arguments.getCharSequence("ARG_QUERY_HINT", "").toString() }

    // The draft is the bar's text, lastSubmittedQuery is the query whose results are shown (blank
    // while typing), and previousQueryState is the draft saved before a tapped suggestion, used by
    // back.
    val defaultDraft = rememberSaveable { mutableStateOf(initialSearchString) }
    val lastSubmittedQuery = rememberSaveable { mutableStateOf("") }
    val previousQueryState = rememberSaveable { mutableStateOf("") }

    val mode = vm.mode
    val isSearchDone = vm.isSearchDone
    // For example, RESULTS with isSearchDone false gives SEARCHING, and once the flag is true and
    // the tick moves it gives DATA; any mode not matched earlier also lands on DATA.
    val viewState = remember(globalSearchUiTick, mode, isSearchDone) {
        when {
            mode == Mode.CLICK_IN || mode == Mode.EMPTY -> TabbedSearchViewState.EMPTY
            mode == Mode.INCREMENTAL -> TabbedSearchViewState.INCREMENTAL
            mode == Mode.RESULTS && !isSearchDone -> TabbedSearchViewState.SEARCHING
            else -> TabbedSearchViewState.DATA
        }
    }

    // Blank queries are ignored. The query is recorded before searching so that the debounce
    // effect, restarted by a draft change, sees the draft equal to lastSubmittedQuery and skips
    // incremental search; the tick bump recomputes viewState.
    val doSearch = remember(vm) {
        { query: String, queryType: AutoCompleteQueryType ->
            if (query.isNotBlank()) {
                lastSubmittedQuery.value = query
                vm.isSearchDone = false
                vm.addGlobalSearchTerm(query)
                vm.searchResults(query, Mode.RESULTS, queryType)
                vm.composeUiTick.intValue += 1
                focusManager.clearFocus()
            }
        }
    }

    // Resets all three saved strings and returns to click-in mode, fetching click-in data in this
    // composition's coroutine scope.
    val onClearSearch = remember(vm, scope) {
        {
            defaultDraft.value = ""
            lastSubmittedQuery.value = ""
            previousQueryState.value = ""
            vm.mode = Mode.CLICK_IN
            vm.fetchClickIn(scope)
            vm.composeUiTick.intValue += 1
        }
    }

    // Runs once per entry into composition; the blank lastSubmittedQuery check stops a restored
    // instance from searching again. The second branch resumes suggestions for a restored draft
    // unless the mode is already INCREMENTAL.
    LaunchedEffect(Unit) {
        when {
            initialSearchString.isNotBlank() && lastSubmittedQuery.value.isBlank() ->
                doSearch(initialSearchString, AutoCompleteQueryType.TYPED)
            defaultDraft.value.isNotBlank() &&
                lastSubmittedQuery.value.isBlank() &&
                vm.mode != Mode.INCREMENTAL -> {
                vm.searchIncremental(defaultDraft.value)
                vm.composeUiTick.intValue += 1
            }
        }
    }

    // Keep the initial skeleton visible for a minimum time once content is ready,
    // and cap how long it can stay if the content never becomes ready.
    LaunchedEffect(initialRevealReady.value) {
        // The effect restarts whenever readiness flips, which cancels a pending delay; after
        // waiting the minimum time, readiness is checked again directly because it may have
        // dropped meanwhile.
        if (!initialRevealReady.value || vm.isInitialSearchRevealComplete.value) return@LaunchedEffect
        delay(GlobalSearchStackedInitialRevealMinMs)
        if (!vm.isInitialSearchRevealContentReady()) return@LaunchedEffect
        vm.markInitialSearchRevealComplete()
    }
    LaunchedEffect(showInitialSearchSkeleton.value) {
        // Once the skeleton shows, it is forced complete after 5000 ms; if it hides sooner, the
        // key changes to false and the pending delay is cancelled.
        if (!showInitialSearchSkeleton.value) return@LaunchedEffect
        delay(GlobalSearchStackedInitialRevealMaxMs)
        vm.markInitialSearchRevealComplete()
    }

    // Each keystroke changes the key and cancels the previous run, so only 400 ms of idle input
    // reaches the search. Clearing lastSubmittedQuery hides the results header and brings back the
    // clear button.
    LaunchedEffect(defaultDraft.value) {
        val q = defaultDraft.value
        if (q.isBlank() || q == lastSubmittedQuery.value) return@LaunchedEffect
        lastSubmittedQuery.value = ""
        delay(400)
        // A submit during the delay sets lastSubmittedQuery to the draft; for example, typing
        // "shoes" and submitting within 400 ms makes them equal, so the incremental search is
        // skipped.
        if (defaultDraft.value == lastSubmittedQuery.value) return@LaunchedEffect
        vm.searchIncremental(defaultDraft.value)
        vm.composeUiTick.intValue += 1
    }

    // Enabled only after a suggestion tap while results or the searching state are shown. Setting
    // the draft also restarts the debounce effect, which repeats the incremental search after 400
    // ms unless the draft changes again.
    BackHandler(
        enabled = previousQueryState.value.isNotBlank() &&
            (
                viewState == TabbedSearchViewState.DATA ||
                    viewState == TabbedSearchViewState.SEARCHING
                ),
    ) {
        val prev = previousQueryState.value
        previousQueryState.value = ""
        lastSubmittedQuery.value = ""
        defaultDraft.value = prev
        vm.searchIncremental(prev)
        vm.composeUiTick.intValue += 1
    }

    Column(
        modifier =
            Modifier
                .testTag("global_search_stacked_compose_surface")
                .fillMaxSize()
                .statusBarsPadding()
                .background(RunwayColors.baseWhite),
    ) {
        // The submitted query header appears only with results or the searching skeleton, the same
        // condition that hides the bar's clear button.
        if (lastSubmittedQuery.value.isNotBlank() &&
            (
                viewState == TabbedSearchViewState.DATA ||
                    viewState == TabbedSearchViewState.SEARCHING
                )
        ) {
            Text(
                text = lastSubmittedQuery.value,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp, bottom = 4.dp),
                color = TextColors.stronger,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = appFontFamily,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        // An empty hint becomes a null placeholder, and the bar's text is fed only from the local
        // draft state.
        GlobalSearchComposeBar(
            query = defaultDraft.value,
            onQueryChange = { defaultDraft.value = it },
            onSubmit = { q -> doSearch(q, AutoCompleteQueryType.TYPED) },
            onClearClicked = onClearSearch,
            onBack = { Backstack.onAppBack() },
            placeholder = queryHint.takeIf { it.isNotEmpty() },
            showClearButton =
                !(
                    lastSubmittedQuery.value.isNotBlank() &&
                        (
                            viewState == TabbedSearchViewState.DATA ||
                                viewState == TabbedSearchViewState.SEARCHING
                            )
                    ),
        )

        // Weight gives this box all of the column's height left below the header and bar.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            when (viewState) {
                TabbedSearchViewState.EMPTY -> {
                    val vmStacked = vm
                    // Lists are copied once per tick, so changes to the view model's lists reach
                    // the empty state only after the tick changes.
                    val recentInfluencers =
                        remember(globalSearchUiTick) {
                            vmStacked.clickInRecentInfluencers.toList()
                        }
                    val searchTerms =
                        remember(globalSearchUiTick) {
                            vmStacked.clickInSearchTerms.toList()
                        }
                    val suggestedKeywords =
                        remember(globalSearchUiTick) {
                            vmStacked.suggestedKeywords.toList()
                        }
                    GlobalSearchStackedEmptyState(
                        recentInfluencers = recentInfluencers,
                        searchTerms = searchTerms,
                        suggestedKeywords = suggestedKeywords,
                        onInfluencerClick = { p -> navigateToCreatorShop(p) },
                        onSearchTermClick = { term ->
                            defaultDraft.value = term
                            doSearch(term, AutoCompleteQueryType.RECENT)
                        },
                        onRemoveSearchTerm = {
                            for (term in vmStacked.clickInSearchTerms) {
                                // Every stored term is removed, not just one, and then both
                                // click-in lists are emptied.
                                vmStacked.removeGlobalSearchTerm(term)
                            }
                            vmStacked.clickInSearchTerms.clear()
                            vmStacked.clickInRecentInfluencers.clear()
                            vmStacked.notifyChange()
                        },
                    )
                }
                TabbedSearchViewState.INCREMENTAL -> {
                    IncrementalSuggestionsContent(
                        vm = vm,
                        tick = globalSearchUiTick,
                        incQuery = defaultDraft.value,
                        onSuggestionTapped = { suggestion ->
                            previousQueryState.value = defaultDraft.value
                            defaultDraft.value = suggestion
                            doSearch(suggestion, AutoCompleteQueryType.SUGGESTED)
                        },
                        onNavigatePublisher = { p -> navigateToCreatorShop(p) },
                        onOpenAsk = { query -> openAskForQuery(query, host) },
                    )
                }
                TabbedSearchViewState.SEARCHING -> {
                    GlobalSearchSearchingSkeleton()
                }
                TabbedSearchViewState.DATA -> {
                    TabbedDataContent(
                        host = host,
                        vm = vm,
                    )
                }
            }

            Crossfade(
                targetState =
                    showInitialSearchSkeleton.value &&
                        viewState == TabbedSearchViewState.EMPTY,
                animationSpec = tween(durationMillis = 220),
                label = "global_search_stacked_initial_reveal",
            ) { }
        }
    }
}
