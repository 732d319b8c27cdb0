/*
 * Holds the state of a sheet for picking interests to add. Recommended interests are loaded once,
 * and a debounced search is run as the query changes. Each mutator updates the private source
 * fields and then calls recompute(), which rebuilds uiState from them. The coroutines run on the
 * injected scope, which defaults to the main dispatcher, and they write the same fields as the
 * public methods. commit() returns the selection sorted by title, and clear() cancels everything,
 * after which launched work no longer runs.
 */
package com.cyrorio.liketoknowit.compose.curate

import common.Repo
import common.models.ResponseCode
import com.cyrorio.liketoknowit.compose.following.InterestTranslationStore
import java.text.Collator
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import models.interests.Interest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Backs the add-interests sheet: recommended interests, a debounced search and the
 * selection of interests to add. Interests already on the profile are left out of both
 * the recommended chips and the search results.
 */
class AddInterestsSheetVM(
    private val activeInterests: List<Interest>,
    private val titleForInterest: (Interest) -> String,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
    private val debounceMs: Long = SEARCH_DEBOUNCE_MS,
    private val searchInterests: (suspend (keyword: String, limit: Int) -> Result<List<Interest>>)? = null,
    private val fetchRecommended: (suspend () -> List<Interest>)? = null,
) : KoinComponent {

    /**
     * Resolved lazily through Koin and only touched when the matching injected function is null.
     */
    private val repo: Repo by inject()

    /**
     * Ids already on the profile; both the recommended chips and the search results are filtered
     * against this set.
     */
    private val activeIds = activeInterests.mapTo(HashSet()) { it.id }

    // Source state; the UI state is derived from it in recompute().
    private var recommended: List<Interest> = emptyList()

    /**
     * Kept as typed; recompute() and onQueryChange() trim it themselves.
     */
    private var query: String = ""
    private var searchResults: List<Interest> = emptyList()
    private var isRecommendedLoading = true
    private var isSearchLoading = false
    /**
     * Only the latest search; each query change cancels the previous one, including while it is
     * still in its debounce delay.
     */
    private var searchJob: Job? = null

    private val _uiState = MutableStateFlow(AddInterestsUiState(isLoading = true))
    val uiState: StateFlow<AddInterestsUiState> = _uiState.asStateFlow()

    // Insertion-ordered selection, keyed by id.
    private val selectedIds = LinkedHashSet<String>()
    /**
     * Kept in step with selectedIds by toggle(), so commit() can return full Interest objects.
     */
    private val selectedById = LinkedHashMap<String, Interest>()

    /** Cancels the pending search and the whole scope. */
    fun clear() {
        searchJob?.cancel()
        searchJob = null
        // Coroutines launched later on this cancelled scope are cancelled, so loadRecommended()
        // and onQueryChange() have no further effect.
        scope.cancel()
    }

    fun loadRecommended() {
        scope.launch {
            // Show the loading state before fetching.
            isRecommendedLoading = true
            // Published before the fetch so the UI shows loading; isLoading stays true only while
            // there are no chips to show.
            recompute()

            // Any failure leaves the list empty. CancellationException is rethrown so cancelling
            // the scope still stops this coroutine.
            recommended = try {
                fetchRecommended?.invoke() ?: withContext(Dispatchers.IO) {
                    repo.fetchCurateRecommendedInterests().data?.recommendedInterests ?: emptyList()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                emptyList()
            }

            // Pre-cache translations for every id in play (recommended + active) off the main
            // thread. Injected fakes skip this.
            if (fetchRecommended == null) {
                // For example, recommended a, b and active b, c give the ids a, b, c.
                val ids = (recommended.map { it.id } + activeIds).distinct()
                if (ids.isNotEmpty()) {
                    try {
                        withContext(Dispatchers.IO) { InterestTranslationStore.refresh(ids) }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        // Translation refresh failures are ignored.
                    }
                }
            }

            // Cleared after the translation refresh, so titles can be computed once cached.
            isRecommendedLoading = false
            recompute()
        }
    }

    fun onQueryChange(newQuery: String) {
        query = newQuery
        searchJob?.cancel()
        searchJob = null
        val keyword = newQuery.trim()

        // A blank or whitespace-only query clears the results at once and starts no search.
        if (keyword.isEmpty()) {
            searchResults = emptyList()
            isSearchLoading = false
            recompute()
            return
        }

        // Loading is shown during the debounce wait as well as during the request.
        isSearchLoading = true
        recompute()
        searchJob = scope.launch {
            // A keystroke within debounceMs cancels this job here, so only the last query in a
            // burst is sent.
            delay(debounceMs)
            ensureActive()
            // Capped at MAX_KEYWORD_LENGTH characters before sending.
            val trimmed = keyword.take(MAX_KEYWORD_LENGTH)
            val result = searchInterests?.invoke(trimmed, RESULT_LIMIT)
                ?: withContext(Dispatchers.IO) {
                    val response = repo.searchInterests(trimmed, RESULT_LIMIT)
                    // A non-Ok response code becomes a failure, which shows no results.
                    if (response.responseCode != ResponseCode.Ok) {
                        Result.failure(IllegalStateException("searchInterests failed"))
                    } else {
                        Result.success(response.data ?: emptyList())
                    }
                }
            // A newer query may have cancelled this job during the request; its result would
            // overwrite the newer state.
            if (!isActive) return@launch // cancelled meanwhile — drop the result
            result.fold(
                onSuccess = {
                    searchResults = it
                    isSearchLoading = false
                    recompute()
                },
                onFailure = { e ->
                    Timber.w(e, "AddInterests SearchInterests failed soft")
                    searchResults = emptyList()
                    isSearchLoading = false
                    recompute()
                },
            )
        }
    }

    fun clearQuery() = onQueryChange("")

    fun toggle(interest: Interest) {
        // remove() returns true when the id was selected, so one call either deselects or appends
        // to the end of the selection.
        if (!selectedIds.remove(interest.id)) {
            selectedIds.add(interest.id)
            selectedById[interest.id] = interest
        } else {
            selectedById.remove(interest.id)
        }
        recompute()
    }

    /**
     * The selection to apply, ordered by title with the default locale's [Collator].
     */
    fun commit(): List<Interest> {
        // Uses the default locale at the time commit() is called.
        val collator = Collator.getInstance()
        return selectedById.values.sortedWith { a, b ->
            collator.compare(titleForInterest(a), titleForInterest(b))
        }
    }

    /** Excludes onboarding-only interests and ones already on the profile, de-duplicated by id. */
    private fun available(source: List<Interest>): List<Interest> =
        source
            .filter { it.isOnboardingOnly != true && it.id !in activeIds }
            .distinctBy { it.id }

    /** The recommended chips that can still be added. */
    private fun addableRecommended(): List<Interest> = available(recommended)

    private fun recompute() {
        val trimmed = query.trim()
        val hasQuery = trimmed.isNotEmpty()
        // With a query the grid shows the search results; without one it shows the recommended
        // chips.
        val chips = if (hasQuery) visibleSearchResults(searchResults, recommended, activeIds)
                    else addableRecommended()
        _uiState.value = AddInterestsUiState(
            isLoading = if (hasQuery) isSearchLoading else isRecommendedLoading && chips.isEmpty(),
            isSearchActive = hasQuery,
            gridChips = chips,
            selectedIds = selectedIds.toSet(),
            titles = chips.associate { it.id to titleForInterest(it) },
        )
    }

    companion object {
        const val SEARCH_DEBOUNCE_MS = 300L
        const val MAX_KEYWORD_LENGTH = 300
        const val RESULT_LIMIT = 20

        /**
         * Search results without interests already on the profile and without duplicates,
         * using the recommended instance of an interest where there is one.
         */
        fun visibleSearchResults(
            results: List<Interest>,
            recommendedInterests: List<Interest>,
            activeIds: Set<String>,
        ): List<Interest> {
            // A result whose id is also recommended is replaced by the recommended object.
            val recommendedById = recommendedInterests.associateBy { it.id }
            val seen = HashSet<String>()
            return results.mapNotNull { result ->
                if (result.id in activeIds) return@mapNotNull null
                // Duplicate ids keep only their first occurrence, in result order.
                if (!seen.add(result.id)) return@mapNotNull null
                recommendedById[result.id] ?: result
            }
        }
    }
}
