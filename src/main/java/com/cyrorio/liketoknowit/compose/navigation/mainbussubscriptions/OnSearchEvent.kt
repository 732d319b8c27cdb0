/*
 * Routes a search event by switching to the Search tab, clearing that tab's back stack when the
 * keyword is blank, and then publishing a SearchDeeplinkRequest with the keyword and results
 * target for GlobalSearchViewModel to pick up.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.search.busevents.SearchEvent
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewModel
import com.cyrorio.liketoknowit.search.globalsearch.SearchDeeplinkRequest

import timber.log.Timber

internal object OnSearchEvent {
  fun IHomeActivity.onSearchEvent(event: SearchEvent){
    Timber.d("Search Deeplink - Got Search Event: ${System.currentTimeMillis()}")
    TabScreen.selectTab(TabScreen.Search)

    // A whitespace-only keyword such as "  " also counts as blank here.
    if(event.keyword.isBlank()){
      TabScreen.clearTabBackstack(TabScreen.Search)
    }

    GlobalSearchViewModel.pendingDeeplinkRequest.value = SearchDeeplinkRequest(event.keyword, event.searchResultsTarget)
  }
}
