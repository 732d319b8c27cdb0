/*
 * Callback the trimmer calls each time its player reaches the ready state, which can happen more
 * than once.
 */
package com.cyrorio.liketoknowit.publisher_flow.videotrimmer.interfaces

/**
 * Told when the trimmer's video is ready to play.
 */
interface OnK4LVideoListener {
    fun onVideoPrepared()
}
