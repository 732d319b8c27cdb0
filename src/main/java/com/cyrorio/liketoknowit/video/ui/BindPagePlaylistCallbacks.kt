/*
 * Binds both playlist events of a player view model to the feed view model, so every event it
 * forwards carries the page index captured here.
 */
package com.cyrorio.liketoknowit.video.ui

import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import com.cyrorio.liketoknowit.video.viewmodels.SwipeVideoFeedViewModel

fun bindPagePlaylistCallbacks(
    playerViewModel: LTKVideoPlayerVM,
    viewModel: SwipeVideoFeedViewModel,
    page: Int
) {
    playerViewModel.onFirstVideoOfPlayListPlayed = {
        viewModel.onFirstVideoOfPlaylistPlayed(page)
    }
    // The player's videoIndex is passed through unchanged alongside that page.
    playerViewModel.onVideoInPlaylistChanged = { videoIndex ->
        viewModel.onVideoInPlayListChanged(page, videoIndex)
    }
}
