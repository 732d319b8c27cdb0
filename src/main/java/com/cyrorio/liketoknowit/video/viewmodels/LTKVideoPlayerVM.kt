package com.cyrorio.liketoknowit.video.viewmodels

/**
 * End-of-playlist behavior: when [loopOnLastItem] is set, seeks back to the start and plays again;
 * otherwise calls [advance].
 */
fun handleEndOfPlaylist(
    loopOnLastItem: Boolean,
    seekToStart: () -> Unit,
    play: () -> Unit,
    advance: () -> Unit,
) {
    // Looping replays the last item and never calls advance.
    if (loopOnLastItem) {
        seekToStart()
        play()
        return
    }
    advance()
}
