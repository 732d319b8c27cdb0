/*
 * Content type function for suggestions that returns null for any suggestion.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

private object IncrementalSuggestionsContentType : (Any) -> Any? {
    override fun invoke(suggestion: Any): Any? = null
}
