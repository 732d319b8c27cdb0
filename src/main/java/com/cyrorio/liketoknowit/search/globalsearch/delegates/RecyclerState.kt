package com.cyrorio.liketoknowit.search.globalsearch.delegates

/**
 * Where the search results list was: its first visible row and whether it showed creators.
 */
class RecyclerState(val firstVisibleItem: Int, val isShowingInfluencers: Boolean)
