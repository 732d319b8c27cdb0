/*
 * Routes a player's first-video-played event to the feed view model, tagged with the given page.
 */
package com.cyrorio.liketoknowit.video.ui

import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel

fun bindFirstVideoPlayedCallback(
    playerViewModel: LTKVideoPlayerVM,
    viewModel: SwipeVideoFeedViewModel,
    page: Int
) {
    // Assigning the property overwrites any handler set earlier.
    playerViewModel.onFirstVideoOfPlayListPlayed = {
        viewModel.onFirstVideoOfPlaylistPlayed(page)
    }
}
