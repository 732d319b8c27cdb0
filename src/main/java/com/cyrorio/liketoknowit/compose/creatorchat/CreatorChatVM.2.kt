package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import timber.log.Timber

internal class CreatorChatVM(val profileId: String) : KoinComponent {

    val messages = mutableStateListOf<ChatMessage>()
    private var nextToken: String? = null
    private var hasMorePages = false

    // ── UI state ──────────────────────────────────────────────────
    var loading by mutableStateOf(false)
    var hasError by mutableStateOf(false)
    var errorMessage by mutableStateOf<String?>(null)

    // ── Messages ──────────────────────────────────────────────────
    // Fetches the creator's chat messages, falling back to broad profile posts
    // when the community feed yields nothing, and updates the loading and error state.
    suspend fun loadMessages() {
        // A blank profileId gets no request and reports the same error text as a failed fetch.
        if (profileId.isBlank()) {
            Timber.w("loadMessages: blank profileId, skipping fetch")
            withContext(Dispatchers.Main.immediate) {
                loading = false
                hasError = true
                errorMessage = "Unable to load chat messages"
            }
            return
        }
        // Compose state is changed on the main dispatcher.
        withContext(Dispatchers.Main.immediate) {
            // Cached messages are restored only into an empty list, so messages already on screen
            // are never replaced; the fetch below runs either way.
            if (messages.isEmpty()) {
                CreatorCommunityChatFeedCache.get(profileId)?.let { snap ->
                    messages.clear()
                    messages.addAll(snap.messages)
                    nextToken = snap.nextToken
                    hasMorePages = snap.hasMorePages
                    Timber.d(
                        "Creator chat: hydrated %d messages from CreatorCommunityChatFeedCache",
                        snap.messages.size,
                    )
                }
            }
            loading = true
            hasError = false
            errorMessage = null
        }
        try {
            // A null next token starts from the first page.
            val hadCommunityBrowse = fetchCommunityFeedWithWireFallbacks(next = null)
            if (!hadCommunityBrowse) {
                tryFallbackCommunityFromBroadProfilePosts()
            }
            withContext(Dispatchers.Main.immediate) {
                loading = false
            }
        } catch (e: CancellationException) {
            // Caught before the generic handler so a cancelled load is not shown as an error;
            // rethrown so cancellation still reaches the caller.
            withContext(Dispatchers.Main.immediate) { loading = false }
            throw e
        } catch (e: Exception) {
            Timber.e(e, "Failed to load chat messages")
            withContext(Dispatchers.Main.immediate) {
                loading = false
                hasError = true
                errorMessage = "Unable to load chat messages"
            }
        }
    }

}
