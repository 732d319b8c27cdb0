/*
 * Copies the first visible item index and its pixel scroll offset from the top results, creators,
 * posts and brands states into matching ViewModel properties when the effect is disposed. The
 * positions therefore outlive the composition that owns the scroll states. Each tab writes one
 * index and offset pair, eight assignments in all.
 */
package com.cyrorio.liketoknowit.compose.globalsearch

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.DisposableEffectResult

import com.cyrorio.liketoknowit.search.globalsearch.GlobalSearchViewModel

/**
 * On dispose, persist the scroll positions of all four list and grid states to the ViewModel.
 */
internal class TabbedScrollDisposable(
    private val vm: GlobalSearchViewModel,
    private val topResultsGridState: LazyStaggeredGridState,
    private val creatorsListState: LazyListState,
    private val postsGridState: LazyStaggeredGridState,
    private val brandsListState: LazyListState
) : DisposableEffectResult {
    /**
     * Values are read at dispose time, so they reflect where each tab was last left; an index of 5
     * with offset 120 means item 5 was scrolled 120 px past its top.
     */
    override fun dispose() {
        vm.composeTopResultsScrollIndex = topResultsGridState.firstVisibleItemIndex
        vm.composeTopResultsScrollOffset = topResultsGridState.firstVisibleItemScrollOffset
        vm.composeCreatorsScrollIndex = creatorsListState.firstVisibleItemIndex
        vm.composeCreatorsScrollOffset = creatorsListState.firstVisibleItemScrollOffset
        vm.composePostsScrollIndex = postsGridState.firstVisibleItemIndex
        vm.composePostsScrollOffset = postsGridState.firstVisibleItemScrollOffset
        vm.composeBrandsScrollIndex = brandsListState.firstVisibleItemIndex
        vm.composeBrandsScrollOffset = brandsListState.firstVisibleItemScrollOffset
    }
}
