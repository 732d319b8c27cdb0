/*
 * Pairs a search query with the result tab it should open.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM

data class SearchDeeplinkRequest(val query: String, val target: ISearchPillVM.SearchResultTargetType)
