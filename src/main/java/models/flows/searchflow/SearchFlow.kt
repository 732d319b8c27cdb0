/*
 * Drives the app's single search: updateSearchText writes the bar text, may record history and
 * fetch suggestions and refinements, and then always calls fetchData. fetchData resets the post
 * list, records the text in recent searches and launches page 0 on the IO scope. fetchCombinedData
 * reads the query back from searchUiFlow rather than taking it as a parameter, so the bar text
 * must be set before a fetch starts. Suggestions and refinements each run in their own coroutine
 * and toggle their own list's updating flag, while post fetching toggles this object's flag.
 */
package models.flows.searchflow

import common.CoroutineScope
import common.format
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonObject
import models.flows.basesearchflow.BaseSearchFlow
import models.flows.recentsearches.RecentSearchType
import models.flows.recentsearches.RecentSearchesListFlow
import models.flows.searchpostslistflow.SearchPostsListFlow
import models.refinements.Refinements
import models.searchservice.posts.SearchPostsRequest

/**
 * The app's one search: the search bar text, its suggestions and refinements, the recent searches
 * and the pages of posts found for the text.
 */
object SearchFlow : BaseSearchFlow(SEARCH_VIEW) {

    val searchPostsListFlow = SearchPostsListFlow()
    val recentSearchesFlow = RecentSearchesListFlow(RecentSearchType.GLOBAL)

    /**
     * Page size of the first page that fetchData requests.
     */
    private const val HITS_PER_PAGE = 10

    override fun updateSearchText(text: String, addToHistory: Boolean) {
        // The two-argument form fetches only posts, never suggestions or refinements.
        updateSearchText(text, addToHistory, false)
    }

    /**
     * Sets the text in the search bar and searches posts for it; with includeSuggestions the
     * suggestions and refinements of the text are fetched too.
     */
    override fun updateSearchText(text: String, addToHistory: Boolean, includeSuggestions: Boolean) {
        // This must run before fetchData, because fetchCombinedData takes the query from
        // searchText; ignoreChange marks the text as set by the app.
        searchUiFlow.updateSearchText(text, ignoreChange = true)
        if (addToHistory) searchHistory.add(text)
        if (includeSuggestions) {
            fetchSuggestions(text)
            fetchRefinements(text)
        }
        fetchData(text)
    }

    override fun fetchRefinements(text: String) {
        // A blank text clears the chips at once, with no network call.
        if (text.isBlank()) {
            refinementsListFlow.clear()
            return
        }
        CoroutineScope.ioScope.launch {
            refinementsListFlow.setUpdating(true)
            try {
                val json = api.refinements.fetchRefinements(text, SEARCH_VIEW)
                // keepFollowing is true here, so a following refinement stays; a null results list
                // becomes an empty one.
                refinementsListFlow.updateData(Refinements.fromJsonString(json, text, true).results ?: emptyList())
            } catch (e: Throwable) {
                // Any failure empties the chips, and finally resets the updating flag on both
                // paths.
                refinementsListFlow.clear()
            } finally {
                refinementsListFlow.setUpdating(false)
            }
        }
    }

    override fun fetchSuggestions(text: String) {
        if (text.isBlank()) {
            suggestionsListFlow.clear()
            return
        }
        CoroutineScope.ioScope.launch {
            suggestionsListFlow.setUpdating(true)
            try {
                // parseSuggestions already absorbs bad JSON, so this catch only sees failures of
                // the fetch itself.
                suggestionsListFlow.parseSuggestions(api.suggestions.fetchSuggestions(text, SEARCH_VIEW))
            } catch (e: Throwable) {
                suggestionsListFlow.clear()
            } finally {
                suggestionsListFlow.setUpdating(false)
            }
        }
    }

    /**
     * Runs a search for the text: it goes to the recent searches, the post list starts over and
     * the first page is fetched. A blank text only empties the list.
     */
    fun fetchData(text: String) {
        // The list is cleared even for a blank text, so an empty bar shows no posts.
        searchPostsListFlow.clearList()
        if (text.isBlank()) return
        recentSearchesFlow.add(text)
        CoroutineScope.ioScope.launch {
            fetchCombinedData(hitsPerPage = HITS_PER_PAGE, page = 0)
        }
    }

    /**
     * Fetches one page of posts for the current search text. Calls are queued; the newest one is
     * run and older ones still waiting are dropped, since their text is no longer shown.
     */
    suspend fun fetchCombinedData(hitsPerPage: Int, page: Int) {
        val queue = searchPostsListFlow.searchPostCallQueue
        // The queued item captures the bar text and app version at this moment, not when the
        // request is sent.
        queue.addCall(SearchPostQueueItem(searchUiFlow.searchText.value, appVersion, page, hitsPerPage))
        val call = queue.nextCall() ?: return
        queue.clear()
        // The flag is set only after a call was taken; when the queue yields nothing, the flag is
        // left untouched.
        setUpdating(true)
        try {
            val request = SearchPostsRequest(query = call.searchQuery, page = call.page, limit = call.limit)
            val json = api.search.fetchPosts(request, true)
            // The body must be a JSON object; any other response throws and lands in the catch,
            // which leaves the list as fetchData cleared it.
            searchPostsListFlow.parsePosts(format.parseToJsonElement(json).jsonObject)
        } catch (e: Throwable) {
        } finally {
            setUpdating(false)
        }
    }
}

/** The view name of the search, also its persistent cache context. */
const val SEARCH_VIEW = "global_search"
