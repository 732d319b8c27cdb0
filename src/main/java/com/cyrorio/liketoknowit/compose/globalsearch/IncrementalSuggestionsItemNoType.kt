/*
 * Answers the content type of every item as null, but reads the item first so that an index
 * outside the list still fails.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

/**
 * Used when items have no content type, so every index maps to null.
 */
class IncrementalSuggestionsItemNoType(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Items have no content type; the lookup only bounds-checks the index.
    override fun invoke(index: Int): Any? {
        // Kept so an out-of-range index still throws, as the typed lookups do.
        items[index]
        return null
    }
}
