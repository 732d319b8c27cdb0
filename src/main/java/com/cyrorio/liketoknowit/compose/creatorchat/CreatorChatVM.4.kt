package com.cyrorio.liketoknowit.compose.creatorchat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import timber.log.Timber

class CreatorChatVM(
    private val profileId: String,
) : KoinComponent {

    /**
     * Index of the wire variant that last produced messages; a failed first-page fetch puts back
     * its earlier value.
     */
    private var communityFeedWireIndex = 0

    var nextToken: String? = null

    var hasMorePages = false

    private suspend fun fetchCommunityFeedWithWireFallbacks(next: String?): Boolean {
        // Only a first-page fetch snapshots the current state so it can be restored on failure.
        val recoverySeed =
            if (next == null) {
                // The snapshot is read on Main, where this method also checks and rewrites
                // messages.
                withContext(Dispatchers.Main.immediate) {
                    CommunityFeedRecoverySeed(
                        messagesSnapshot = messages.toList(),
                        nextTok = nextToken,
                        hadMorePages = hasMorePages,
                        wireIdx = communityFeedWireIndex,
                    )
                }
            } else {
                null
            }
        val attempts = communityFeedWireAttempts(next)
        // Variants are tried in order and the first one that leaves messages non-empty wins; later
        // ones are not called.
        for ((idx, fn) in attempts.withIndex()) {
            val body = withContext(Dispatchers.IO) { fn() }
            Timber.d(
                "Creator chat wire try=%d profileId=%s bodyLen=%d",
                idx,
                profileId,
                body.length,
            )
            // Bodies under 160 characters are logged in full; longer ones only by length.
            if (body.length < 160) {
                Timber.w("Creator chat: short response body (full)=%s", body)
            }
            parseAndAddMessages(body, next == null)
            if (withContext(Dispatchers.Main.immediate) { messages.isNotEmpty() }) {
                communityFeedWireIndex = idx
                Timber.i("Creator chat: wire variant %d produced messages", idx)
                return true
            }
        }
        Timber.w("Creator chat: no wire variant returned parseable messages (profileId=%s)", profileId)

        // No variant produced messages: put back the state captured before the fetch
        // so the list isn't left blank.
        if (recoverySeed != null && recoverySeed.messagesSnapshot.isNotEmpty()) {
            withContext(Dispatchers.Main.immediate) {
                messages.clear()
                messages.addAll(recoverySeed.messagesSnapshot)
                nextToken = recoverySeed.nextTok
                hasMorePages = recoverySeed.hadMorePages
                communityFeedWireIndex = recoverySeed.wireIdx
                persistCommunityFeedCache()
            }
            Timber.w(
                "Creator chat: restored %d messages after empty network parse (process cache)",
                recoverySeed.messagesSnapshot.size,
            )
            // Restoring cached messages counts as success even though no variant parsed.
            return true
        }
        // Reached on any failed later-page fetch, or a first-page one that began with no messages.
        return false
    }

}
