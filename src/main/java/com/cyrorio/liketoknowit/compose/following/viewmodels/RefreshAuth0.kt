/*
 * Runs refreshAuth0Tokens with a three-second timeout. If it throws or times out, the error is
 * logged and runWhenDone is still called on the main dispatcher.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import timber.log.Timber

suspend fun refreshAuth0(runWhenDone: () -> Unit) {
    try {
        withTimeout(3_000L) {
            refreshAuth0Tokens(runWhenDone)
        }
    } catch (e: Exception) {
        Timber.e(e, "Failed to refresh Auth0 tokens before FAB action")
        withContext(Dispatchers.Main) { runWhenDone() }
    }
}
