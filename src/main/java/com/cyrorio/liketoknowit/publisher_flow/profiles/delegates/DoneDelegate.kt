/*
 * The opener implements this to learn that the opened screen has finished.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.delegates

/**
 * Told when the screen it opened is done.
 */
interface DoneDelegate {
    fun done()
}
