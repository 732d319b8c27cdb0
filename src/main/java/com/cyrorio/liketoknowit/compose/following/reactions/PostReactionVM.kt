/*
 * Keeps per-post reaction state as observable flows, fills it from batched count fetches, and
 * applies optimistic toggles before sending select or unselect requests. stateFor creates each
 * post's state lazily and shares it by post id, so UI collectors and background coroutines write
 * to the same flows. A fetch replaces a post's reaction list wholesale, while a toggle edits the
 * list locally and then launches a request whose failure triggers a refetch of that post. The
 * "like" alias is also mirrored into isLiked, likeCount and PostEngagementTracker.
 */
package com.cyrorio.liketoknowit.compose.following.reactions

import api.comments.ReactionsApi
import com.cyrorio.liketoknowit.compose.following.PostEngagementTracker
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import models.ReactionCountItem

class PostReactionVM {
    /**
     * SupervisorJob keeps one failed request from cancelling the other launched coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    companion object {
        // Snake-case and camel-case aliases map to the same emoji strings, so either spelling
        // resolves; lookups elsewhere fall back to the raw alias when no entry exists.
        val EMOJI_ALIASES = mapOf(
            "thumbs_up" to "\uD83D\uDC4D",
            "red_heart" to "\u2764\uFE0F",
            "fire" to "\uD83D\uDD25",
            "hundred_points" to "\uD83D\uDCAF",
            "joy" to "\uD83D\uDE02",
            "like" to "\u2764\uFE0F",
            "100" to "\uD83D\uDCAF",
            "thumbsUp" to "\uD83D\uDC4D",
            "redHeart" to "\u2764\uFE0F",
            "oneHundred" to "\uD83D\uDCAF",
            "tearsOfJoy" to "\uD83D\uDE02",
        )

        val PRIMARY_ALIASES = listOf(
            "thumbs_up" to "\uD83D\uDC4D",
            "red_heart" to "\u2764\uFE0F",
            "fire" to "\uD83D\uDD25",
            "hundred_points" to "\uD83D\uDCAF",
            "joy" to "\uD83D\uDE02",
        )

        // Reverse lookup covers only the five snake-case names, so several aliases that share an
        // emoji all map back to a single name.
        val ALIAS_FROM_EMOJI = mapOf(
            "\uD83D\uDC4D" to "thumbs_up",
            "\u2764\uFE0F" to "red_heart",
            "\uD83D\uDD25" to "fire",
            "\uD83D\uDCAF" to "hundred_points",
            "\uD83D\uDE02" to "joy",
        )
    }

    data class ReactionInfo(
        val alias: String,
        val emoji: String,
        val count: Int,
        val selected: Boolean,
    )

    data class ReactionState(
        val isLiked: MutableStateFlow<Boolean> = MutableStateFlow(false),
        val likeCount: MutableStateFlow<Int> = MutableStateFlow(0),
        val reactions: MutableStateFlow<List<ReactionInfo>> = MutableStateFlow(emptyList()),
    )

    /**
     * A concurrent map is used because stateFor runs both on the caller's thread and inside IO
     * coroutines.
     */
    private val reactionStates = ConcurrentHashMap<String, ReactionState>()
    val reactionsApi = ReactionsApi()

    fun stateFor(postId: String): ReactionState {
        /**
         * computeIfAbsent creates at most one ReactionState per id, so every caller observes the
         * same flows.
         */
        return reactionStates.computeIfAbsent(postId) { ReactionState() }
    }

    fun fetchReactionCounts(postIds: List<String>) {
        if (postIds.isEmpty()) return
        scope.launch {
            fetchReactionCountsSuspending(postIds)
        }
    }

    suspend fun fetchReactionCountsSuspending(postIds: List<String>) {
        if (postIds.isEmpty()) return
        val response = reactionsApi.getReactionCounts(entityIds = postIds)
        if (response != null) {
            // Only posts present in the response are touched; requested posts missing from it keep
            // their previous state.
            val grouped = response.reactionCounts.groupBy { it.entityId }
            grouped.forEach { (entityId, itemList) ->
                val state = stateFor(entityId)
                // Zero counts are dropped and the rest are sorted by count, e.g. fire 0, joy 3 and
                // like 5 become [like 5, joy 3].
                val newReactions = itemList
                    .filter { it.count > 0 }
                    .map { it: ReactionCountItem ->
                        ReactionInfo(
                            alias = it.reaction,
                            emoji = EMOJI_ALIASES[it.reaction] ?: it.reaction,
                            count = it.count,
                            selected = it.selected,
                        )
                    }
                    .sortedByDescending { it.count }
                state.reactions.value = newReactions
                // The search runs on the unfiltered items, so a "like" entry with count 0 still
                // resets isLiked and likeCount.
                val likeItem = itemList.find { it.reaction == "like" }
                if (likeItem != null) {
                    state.isLiked.value = likeItem.selected
                    state.likeCount.value = likeItem.count
                }
            }
        }
    }

    fun toggleReaction(postId: String, alias: String = "like") {
        val state = stateFor(postId)
        val currentReactions = state.reactions.value.toMutableList()
        val existingIndex = currentReactions.indexOfFirst { it.alias == alias }
        val emoji = EMOJI_ALIASES[alias] ?: alias
        // wasSelected drives both the local count change and whether select or unselect is sent.
        val wasSelected = if (existingIndex >= 0) currentReactions[existingIndex].selected else false

        // Optimistic local update; the server call below refetches counts if it fails
        if (existingIndex >= 0) {
            val existing = currentReactions[existingIndex]
            if (wasSelected) {
                // A count that would reach zero removes the entry instead, matching the zero
                // filter used on fetch.
                val newCount = maxOf(0, existing.count - 1)
                if (newCount > 0) {
                    currentReactions[existingIndex] = existing.copy(count = newCount, selected = false)
                } else {
                    currentReactions.removeAt(existingIndex)
                }
            } else {
                currentReactions[existingIndex] = existing.copy(count = existing.count + 1, selected = true)
            }
        } else {
            currentReactions.add(ReactionInfo(alias = alias, emoji = emoji, count = 1, selected = true))
        }

        state.reactions.value = currentReactions.sortedByDescending { it.count }

        if (alias == "like") {
            state.isLiked.value = !wasSelected
            // Reads the updated list, so this becomes 0 when the like entry was just removed.
            state.likeCount.value = currentReactions.find { it.alias == alias }?.count ?: 0
            // Keep PostEngagementTracker in sync
            PostEngagementTracker.recordLike(postId, !wasSelected)
        }

        // A null select response or a false unselect result refetches this post, overwriting the
        // optimistic values; success leaves them as they are.
        scope.launch {
            if (!wasSelected) {
                val response = reactionsApi.selectReaction(postId, alias = alias)
                if (response == null) fetchReactionCountsSuspending(listOf(postId))
            } else {
                val success = reactionsApi.unselectReaction(postId, alias = alias)
                if (!success) fetchReactionCountsSuspending(listOf(postId))
            }
        }
    }

    fun clear() {
        // Flows already handed out keep their values, but stateFor creates fresh states
        // afterwards.
        reactionStates.clear()
    }
}
