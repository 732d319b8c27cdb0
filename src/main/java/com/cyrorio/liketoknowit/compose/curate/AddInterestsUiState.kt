/*
 * Immutable state of the add-interests sheet. The derived properties are computed from the fields
 * on every read, so a copy with new fields always reports matching values.
 */
package com.cyrorio.liketoknowit.compose.curate

import models.interests.Interest

/**
 * What the add-interests sheet shows: the chips of the grid ([gridChips], the search results while
 * [isSearchActive], else the recommended interests), their shown [titles] by id and the ids
 * picked so far.
 */
data class AddInterestsUiState(
    val isLoading: Boolean = false,
    val isSearchActive: Boolean = false,
    val gridChips: List<Interest> = emptyList(),
    val selectedIds: Set<String> = emptySet(),
    val titles: Map<String, String> = emptyMap(),
) {
    val hasSelection: Boolean
        get() = selectedIds.isNotEmpty()

    /**
     * isSearching and visibleInterests are plain aliases of isSearchActive and gridChips.
     */
    val isSearching: Boolean
        get() = isSearchActive

    val visibleInterests: List<Interest>
        get() = gridChips

    /** A finished search that found nothing to add. */
    val showNoMatches: Boolean
        get() = isSearchActive && !isLoading && gridChips.isEmpty()
}
