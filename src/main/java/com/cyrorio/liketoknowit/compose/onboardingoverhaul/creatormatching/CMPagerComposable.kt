/*
 * Shows the creators in a horizontal pager and keeps shared state in step with it. The box's
 * measured size goes into CreatorMatchingVM. The front page's creator goes into FavoritedLtksVM.
 * The Boolean state acts as a one-shot signal that this code consumes by advancing one page.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.creatormatching

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.FavoritedLtksVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * The creators to match, one page each: the creator's featured post. The creator in front is
 * [onBoardPageState]'s current post, which the follow button acts on; a click of the bottom button
 * ([mCreatorMatchingVM]) moves to the next creator.
 */
@Composable
fun CMPagerComposable(
    state: CreatorMatchingVM,
    onBoardPageState: FavoritedLtksVM,
    mCreatorMatchingVM: MutableState<Boolean>,
    pagerState: PagerState,
) {
    BoxWithConstraints(modifier = Modifier.UiTracking("view_creator_pager").fillMaxSize()) {
        // These are written on every composition of the box content, so the state holds the latest
        // constraints.
        state.maxWidth = maxWidth
        state.maxHeight = maxHeight

        LaunchedEffect(pagerState.currentPage) {
            // getOrNull gives null when the page index is past the publishers list, for example
            // while the list is still empty.
            onBoardPageState.currentLtk = state.publishers.getOrNull(pagerState.currentPage)
        }
        LaunchedEffect(mCreatorMatchingVM.value) {
            if (mCreatorMatchingVM.value) {
                // The flag is reset before scrolling, so the next true value starts this effect
                // again. On the last page the flag is cleared and nothing moves.
                mCreatorMatchingVM.value = false
                if (pagerState.currentPage + 1 < pagerState.pageCount) {
                    pagerState.animateScrollToPage(pagerState.currentPage + 1)
                }
            }
        }

        HorizontalPager(state = pagerState) { page ->
            LtkImageComposable(state.publishers.getOrNull(page), maxWidth, state.postHeight, page)
        }
    }
}
