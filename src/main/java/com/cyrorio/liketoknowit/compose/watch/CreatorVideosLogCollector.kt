/*
 * Logs each emitted creators-videos snapshot at debug level. The log includes the selected filter
 * tab, the feed query's interest and geo, the creator row count and a pair summary. State is read
 * from WatchTabRootVM when each value arrives, not captured up front.
 */
package com.cyrorio.liketoknowit.compose.watch

import com.cyrorio.liketoknowit.watch.WatchTabRootVM
import com.cyrorio.liketoknowit.watch.watchFilterTabLabelForLog
import com.cyrorio.liketoknowit.watch.watchProfileMediaPairsSummary
import kotlinx.coroutines.flow.FlowCollector
import models.flows.video.flows.AllCreatorsVideosFlow
import timber.log.Timber

class CreatorVideosLogCollector(private val state: WatchTabRootVM) : kotlinx.coroutines.flow.FlowCollector<AllCreatorsVideosFlow?> {
  override suspend fun emit(value: AllCreatorsVideosFlow?) {
    // getOrNull turns an out-of-range selected index into null instead of throwing.
    val tabLabel = state.filters.value.getOrNull(state.selectedFilterIndex.intValue).watchFilterTabLabelForLog()
    val watchFeedQuery = state.swipeVideoFeedViewModel.watchFeedQuery
    val interest = watchFeedQuery?.interest ?: "?"
    val geo = watchFeedQuery?.geo ?: "?"
    // A null snapshot or null creator list logs 0 rows, and a missing query logs "?" for interest
    // and geo.
    val creatorCount = value?.creators?.value?.size ?: 0
    Timber.d(
      "[%s] Watch: collected allCreatorsVideos — interest=%s geo=%s creatorRows=%d — %s",
      tabLabel,
      interest,
      geo,
      creatorCount,
      value.watchProfileMediaPairsSummary(),
    )
  }
}
