/*
 * Holds a global search view model's state as fields only: mutable lists of clicked search terms,
 * publishers, recent influencers and suggested keywords, two Compose state holders, an optional
 * publisher and adapter, and a settable screen delegate.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.search.globalsearch.delegates.GlobalSearchScreenDelegate
import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import org.koin.core.component.KoinComponent

class GlobalSearchViewModel : KoinComponent {

    private val _clickInSearchTerms: MutableList<String> = mutableListOf()
    /**
     * Internal rather than private, so other code in the same module can read and change these
     * click lists directly.
     */
    internal val _clickInPublishers: MutableList<PublisherWithLtks> = mutableListOf()
    internal val _clickInRecentInfluencers: MutableList<Publisher> = mutableListOf()

    private var publisher: Publisher? = null

    private val _suggestedKeywords: MutableList<String> = mutableListOf()

    /**
     * Starts at 0; composables that read this Compose state recompose whenever its value changes.
     */
    private val composeUiTick: MutableIntState = mutableIntStateOf(0)
    /**
     * Starts false and, as Compose state, triggers recomposition of readers when set.
     */
    private val isInitialSearchRevealComplete: MutableState<Boolean> = mutableStateOf(false)

    private var adapter: GlobalSearchAdapter? = null

    /**
     * Public and nullable, so it must be assigned from outside and checked for null before use.
     */
    var globalSearchScreenDelegate: GlobalSearchScreenDelegate? = null

    companion object {
        // Used when [fetchSearchTrendsRx] returns no queries or fails.
        private val FALLBACK_TRENDING_TERMS = listOf(
            "Anine Bing jeans",
            "Revolve",
            "Vuori",
            "Aritzia",
            "Target Jeans",
            "American Eagle Fall",
            "Amazon Fall Favorites",
            "Outfit Inspo",
            "Abercrombie",
            "Free People",
            "Winter Fashion",
            "Nike",
            "Alice + Olivia Spring",
            "Abercrombie Womens",
            "Anthropologie",
        )
    }
}
