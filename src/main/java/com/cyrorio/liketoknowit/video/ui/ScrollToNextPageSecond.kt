/*
 * Animates the pager forward by one page, suspending until the scroll finishes.
 */
package com.cyrorio.liketoknowit.video.ui

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToNextPageSecond(pagerState: PagerState) {
    val currentPage = pagerState.currentPage
    pagerState.animateScrollToPage(currentPage + 1)
}
