package com.cyrorio.liketoknowit.compose.creatorchat

import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.UpdateProfileRequestBody
import org.koin.core.component.KoinComponent
import timber.log.Timber

class CreatorChatVM : KoinComponent {

    companion object

    private suspend fun markCreatorGroupChatActivatedThenRefreshShopProfile() {
        try {
            withContext(Dispatchers.IO) {
                api.profile.updateProfile(
                    profileId,
                    UpdateProfileRequestBody(hasActivatedChat = true),
                    false
                )
            }
        } catch (e: Exception) {
            Timber.e(e, "Could not set has_activated_chat on profile")
        }
        // Runs even when the update above failed, because that failure is only logged, so the
        // profile refresh and reload always happen.
        withContext(Dispatchers.Main.immediate) {
            CreatorChatProfileSignals.requestCreatorProfileRefresh(profileId)
        }
        loadProfile()
    }

    private suspend fun upsertMessageInSortedOrder(msg: ChatMessage) {
        withContext(Dispatchers.Main.immediate) {
            // Dropping the old copy first lets the new message replace it rather than lose to it
            // in distinctBy, which keeps the first entry per id.
            messages.removeAll { it.id == msg.id }
            messages.add(msg)
            // sortedBy is stable, so messages with equal createdAt keep their insertion order.
            val unique = messages.distinctBy { it.id }.sortedBy { it.createdAt }
            messages.clear()
            messages.addAll(unique)
            persistCommunityFeedCache()
        }
    }

    private suspend fun mergeOptimisticIfStillMissing(postId: String, caption: String) {
        val alreadyPresent = withContext(Dispatchers.Main.immediate) {
            messages.any { it.id == postId }
        }
        // A real post merged earlier wins; the placeholder never overwrites it.
        if (alreadyPresent) return
        val optimistic = ChatMessage(
            postId,
            caption,
            profileId,
            Instant.now().toString(),
            null,
            0,
            0,
            null,
            null,
            emptyList(),
            0
        )
        upsertMessageInSortedOrder(optimistic)
        Timber.d("Optimistic insert for published post %s", postId)
    }

    /**
     * Fetches the post with getPost and upserts it into the list. Returns false if the fetch or
     * decode fails or the decoded id differs from [postId].
     */
    private suspend fun mergePublishedPostFromGetPost(postId: String): Boolean {
        // Any thrown error or null response counts as a failed fetch and yields false.
        val json = runCatching {
            api.createPost.getPost(postId, false)
        }.getOrNull() ?: return false
        val msg = decodeChatMessageFromGetPost(json)
            ?: run {
                Timber.w("mergePublishedPostFromGetPost: decode failed for $postId")
                return false
            }
        if (msg.id != postId) {
            Timber.w("mergePublishedPostFromGetPost: id mismatch msg=${msg.id} expected=$postId")
            return false
        }
        upsertMessageInSortedOrder(msg)
        Timber.d("Merged published post %s into list from getPost", postId)
        return true
    }

}
