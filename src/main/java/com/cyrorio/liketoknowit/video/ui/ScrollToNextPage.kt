/*
 * Suspends while animating the pager one page past its current page.
 */
package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToNextPage(pagerState: PagerState) {
    val currentPage = pagerState.currentPage
    pagerState.animateScrollToPage(currentPage + 1)
}
