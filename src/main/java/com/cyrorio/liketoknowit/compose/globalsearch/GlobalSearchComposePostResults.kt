/*
 * Renders the global search posts tab in Compose as a View-based results header, a staggered grid
 * of posts, and a spinner while results load. Snapshots are taken from the host's view model and
 * recomputed only when the host's UI tick changes, so the host must bump that tick to refresh this
 * screen. The grid state and header holder are registered on the host while this is composed and
 * cleared on dispose. Further pages are requested through the host when the grid nears its end.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import android.view.LayoutInflater
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.cyrorio.liketoknowit.compose.favoriteposts.GlobalSearchGridTapContext
import com.cyrorio.liketoknowit.databinding.ListItemGlobalSearchResultsHeaderBinding
import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchScreenHost
import com.cyrorio.liketoknowit.search.globalsearch.ResultsHeaderViewHolder

/**
 * Compose body for global search posts tab: [ListItemGlobalSearchResultsHeaderBinding] (same
 * [ResultsHeaderViewHolder] as the View grid) plus the staggered grid.
 */
@Composable
fun GlobalSearchComposePostResults(
    host: GlobalSearchScreenHost,
    lazyGridState: LazyStaggeredGridState,
    modifier: Modifier = Modifier,
) {
    // Reading the tick subscribes this composable to it, and each remember below is keyed on it.
    val tick = host.globalSearchUiTick.intValue
    val vm = host.globalSearchViewModel
    // Holds at most the first 20 post ids and creator ids, fewer when the lists are shorter.
    val tap = remember(tick) {
        GlobalSearchGridTapContext(
            first20PostIds = vm.resultsPosts.take(20).map { it.ltk.id },
            first20CreatorIds = vm.resultsPublishers.take(20).map { it.publisher.profile.id },
        )
    }
    val posts = remember(tick) {
        // Copies the list so the grid gets a fixed snapshot, and marks each post with a 1-based
        // position: the third post gets clickPosition 3.
        vm.resultsPosts.toList().also { list ->
            list.forEachIndexed { i, p ->
                p.isFromSearch = true
                p.clickPosition = i + 1
            }
        }
    }
    // Read once per tick, so a loader change without a tick bump does not show or hide the
    // spinner.
    val loading = remember(tick) { host.adapter.loader.isLoading }
    // Runs after each successful composition, so the host keeps pointing at the current grid
    // state.
    SideEffect {
        host.composePostsLazyGridState = lazyGridState
    }
    DisposableEffect(Unit) {
        onDispose {
            // The identity check keeps this from clearing a state that another instance has
            // already registered.
            if (host.composePostsLazyGridState === lazyGridState) {
                host.composePostsLazyGridState = null
            }
            host.composeResultsHeaderHolder = null
        }
    }
    Column(
        modifier = modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The factory inflates and binds the header once and stores its holder. Update then
        // rebinds through that stored holder on recomposition.
        AndroidView(
            modifier = Modifier.fillMaxWidth(),
            factory = { context ->
                val inflater = LayoutInflater.from(context)
                val binding = ListItemGlobalSearchResultsHeaderBinding.inflate(inflater, null, false)
                val holder = ResultsHeaderViewHolder(binding)
                host.composeResultsHeaderHolder = holder
                host.adapter.bindStandaloneResultsHeader(holder)
                binding.root
            },
            update = {
                host.composeResultsHeaderHolder?.let { host.adapter.bindStandaloneResultsHeader(it) }
            },
        )
        GlobalSearchPostStaggeredGrid(
            followPublisherDelegate = host,
            posts = posts,
            lazyStaggeredGridState = lazyGridState,
            globalSearchTapContext = tap,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            onNearEnd = {
                if (host.shouldFetchMoreComposePostResults()) {
                    // The loader may be null here, and searchPosts is passed an empty callback.
                    host.loader?.startLoading()
                    host.globalSearchViewModel.searchPosts { }
                }
            },
        )
        // Sits below the grid, which takes the remaining height through its weight.
        if (loading) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        }
    }
}
