/*
 * Hands one watch deeplink's parameters from stash to a single later consume through application
 * storage. Blank values count as absent in both directions, since stash skips them and consume
 * maps them to null.
 */
package com.cyrorio.liketoknowit.watch

import applicationstorage.ApplicationStorage

object WatchDeeplinkStore {
    private val storage = ApplicationStorage()

    fun stash(params: WatchDeeplinkParams) {
        clearStoredParams()
        params.location?.takeIf { it.isNotBlank() }?.let { storage.saveString(KEY_LOCATION, it) }
        params.interest?.takeIf { it.isNotBlank() }?.let { storage.saveString(KEY_INTEREST, it) }
        params.postId?.takeIf { it.isNotBlank() }?.let { storage.saveString(KEY_POST_ID, it) }
        params.contextJson?.takeIf { it.isNotBlank() }?.let { storage.saveString(KEY_CONTEXT, it) }
    }

    /** Overwrites stored strings so a filter-only deeplink does not reuse an older ``post_id`` or context. */
    private fun clearStoredParams() {
        storage.saveString(KEY_LOCATION, "")
        storage.saveString(KEY_INTEREST, "")
        storage.saveString(KEY_POST_ID, "")
        storage.saveString(KEY_CONTEXT, "")
    }

    fun consume(): WatchDeeplinkParams? {
        // For example, location "NYC" with the other three keys blank yields params that carry
        // only the location.
        val location = storage.loadString(KEY_LOCATION, "").string.takeIf { it.isNotBlank() }
        val interest = storage.loadString(KEY_INTEREST, "").string.takeIf { it.isNotBlank() }
        val postId = storage.loadString(KEY_POST_ID, "").string.takeIf { it.isNotBlank() }
        val context = storage.loadString(KEY_CONTEXT, "").string.takeIf { it.isNotBlank() }

        // With nothing stored there is no pending deeplink, and storage is left untouched.
        if (location == null && interest == null && postId == null && context == null) return null

        // Blanking every key after reading makes the params one-shot, so a second consume before
        // the next stash returns null.
        storage.saveString(KEY_LOCATION, "")
        storage.saveString(KEY_INTEREST, "")
        storage.saveString(KEY_POST_ID, "")
        storage.saveString(KEY_CONTEXT, "")

        return WatchDeeplinkParams(
            location = location,
            interest = interest,
            postId = postId,
            contextJson = context,
        )
    }
}
