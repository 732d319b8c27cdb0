/*
 * Runs the given callback directly, from a suspend context, returning nothing.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

internal suspend fun invokeRunWhenDone(runWhenDone: () -> Unit) {
    runWhenDone()
}
