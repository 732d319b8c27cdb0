/*
 * Forwards every Timber call, whatever its priority, to FullStory as an error-level line, with the
 * throwable when one is given.
 */
package com.cyrorio.liketoknowit.app

import com.fullstory.FS
import timber.log.Timber

/** The release Timber tree: every log line goes to the FullStory session log. */
open class ReleaseLogTree : Timber.Tree() {
    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?
    ) {
        when (t) {
            null -> {
                FS.log_e(tag, message)
            }

            else -> {
                FS.log_e(tag, message, t)
            }
        }
    }
}
