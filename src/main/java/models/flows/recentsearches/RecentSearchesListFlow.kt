/*
 * Keeps the user's recent search texts in a StateFlow and mirrors every change to
 * ApplicationRecentSearches under the search type's name. The list is read from storage lazily on
 * first access. After that, every write goes through updateData, which sets the flow first and
 * then saves, so collectors see the new list before storage is written.
 */
package models.flows.recentsearches

import applicationstorage.recentsarches.ApplicationRecentSearches
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import models.flows.updatingdataflow.UpdatingDataFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The searches the user ran, newest first, kept in application storage per search type.
 */
class RecentSearchesListFlow(val searchType: RecentSearchType) : UpdatingDataFlow(), KoinComponent {
    private val recentSearches: ApplicationRecentSearches by inject()

    // loaded from storage on first use
    private val _dataStateFlow by lazy { MutableStateFlow(recentSearches.load(searchType.name)) }
    val dataStateFlow: StateFlow<List<String>> get() = _dataStateFlow

    fun updateData(list: List<String>) {
        _dataStateFlow.value = list
        recentSearches.save(list, searchType.name)
    }

    /** Puts the search first; an earlier run of the same text is moved, not repeated. */
    fun add(search: String) {
        if (search.isBlank()) return
        // Example: with [shoes, bag], add(bag) gives [bag, shoes], and add(hat) then gives [hat,
        // bag, shoes].
        updateData(listOf(search) + dataStateFlow.value.filter { it != search })
    }

    fun clear() {
        updateData(emptyList())
    }
}
