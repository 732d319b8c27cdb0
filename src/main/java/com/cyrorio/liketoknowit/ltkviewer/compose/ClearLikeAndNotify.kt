/*
 * Clears the post's like in place, then reports success to the callback.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

internal fun clearLikeAndNotify(
    lwp: LtkWithPublisher,
    runWhenDone: (Boolean) -> Unit,
) {
    lwp.like = null
    runWhenDone(true)
}
