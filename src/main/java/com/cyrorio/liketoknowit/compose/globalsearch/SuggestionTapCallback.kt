/*
 * Zero-argument tap callback that reports its fixed term to onSuggestionTapped.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

internal class SuggestionTapCallback(
    private val onSuggestionTapped: (String) -> Unit,
    private val term: String,
) : () -> Unit {
    override fun invoke() = onSuggestionTapped(term)
}
