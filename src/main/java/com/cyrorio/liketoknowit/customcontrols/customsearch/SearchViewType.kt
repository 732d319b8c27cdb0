/*
 * Adding a value forces a new branch in ComposeCustomSearchView.Content.
 */
package com.cyrorio.liketoknowit.customcontrols.customsearch

/** The kind of search a ComposeCustomSearchView shows; LINK_NINJA is the outlined brand search. */
enum class SearchViewType {
    LINK_NINJA,
}
