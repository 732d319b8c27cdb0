/*
 * Reports a failed unlike by calling the callback with false.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

internal fun notifyUnlikeFailed(runWhenDone: (Boolean) -> Unit) {
    runWhenDone(false)
}
