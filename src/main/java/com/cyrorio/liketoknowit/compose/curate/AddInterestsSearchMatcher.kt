package com.cyrorio.liketoknowit.compose.curate

import java.text.Normalizer
import java.util.Locale

/**
 * Routing:
 * - Single-term query ("lip") → word-prefix match: a title matches if any of its words starts with the query.
 * - Multi-term query ("i love") → substring match: the normalized title must contain the full normalized query.
 *
 * Unicode combining marks are stripped so accented letters match their plain forms.
 */
internal class AddInterestsSearchMatcher(query: String) {
    private val normalizedQuery = normalized(query)
    /**
     * Whitespace can only survive normalization between words, so this is true only for a query of
     * two or more terms.
     */
    private val isPhraseQuery = normalizedQuery.any { it.isWhitespace() }

    fun matches(title: String): Boolean {
        // A blank or whitespace-only query normalizes to empty and matches every title.
        if (normalizedQuery.isEmpty()) return true
        val normalizedTitle = normalized(title)
        if (isPhraseQuery) {
            // Substring: query must appear as a contiguous run of characters in the title.
            return normalizedTitle.contains(normalizedQuery)
        }
        // Single-term: word-boundary prefix match.
        return WHITESPACE.split(normalizedTitle).any { word -> word.startsWith(normalizedQuery) }
    }

    companion object {
        private val WHITESPACE = Regex("""\s+""")
        private val COMBINING_MARKS = Regex("""\p{Mn}+""")

        fun matches(
            title: String,
            query: String,
        ): Boolean = AddInterestsSearchMatcher(query).matches(title)

        private fun normalized(value: String): String {
            // NFD splits an accented letter into base plus combining mark, so removing \p{Mn}
            // turns "é" into "e"; the trim and rejoin collapse any whitespace run to one space.
            val decomposed = Normalizer.normalize(value.trim(), Normalizer.Form.NFD)
            return decomposed.replace(COMBINING_MARKS, "")
                .lowercase(Locale.ROOT)
                .split(WHITESPACE)
                .filter { it.isNotEmpty() }
                .joinToString(" ")
        }
    }
}
